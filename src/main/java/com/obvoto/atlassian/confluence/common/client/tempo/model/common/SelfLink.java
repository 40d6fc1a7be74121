/*
 * Bean with a single self string, mapped by JAXB through its getter and by fasterxml Jackson,
 * which ignores other properties. The empty constructor lets the mappers create instances.
 */
package com.obvoto.atlassian.confluence.common.client.tempo.model.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class SelfLink {
    private String self;

    public SelfLink() {
    }

    @XmlElement
    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }
}
