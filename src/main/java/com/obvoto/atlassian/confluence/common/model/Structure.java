/*
 * Holds only the key of a picked structure for JAXB and both Jackson mappers. Extra properties
 * sent with it are ignored on read, and an absent key stays null.
 */
package com.obvoto.atlassian.confluence.common.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A structure picked in the macro parameters; only its key goes into the JQL.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class Structure {
    private String key;

    @XmlElement
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
