/*
 * Bean holding one suggestion, a value and its display name, read from Jira and written back
 * through getters and setters; unknown response properties are skipped by both Jackson
 * annotations.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One suggested value for a JQL field.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class AutoCompleteResult {

    private String value;
    /**
     * Either string is null when the response omits it.
     */
    private String displayName;

    @XmlElement
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @XmlElement
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
