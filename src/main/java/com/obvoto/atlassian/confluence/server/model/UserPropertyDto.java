/*
 * Mutable bean with no logic: JAXB and JSON providers read the @XmlElement getters and fill it
 * through the setters. Either field may be null when not set.
 */
package com.obvoto.atlassian.confluence.server.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One stored user property as returned to the UI: its key and its value.
 */
@XmlRootElement
public class UserPropertyDto {

    private String key;
    private String value;

    @XmlElement
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @XmlElement
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
