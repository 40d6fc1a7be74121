/*
 * Bean for an epic read from an agile response and written out again through getters and setters;
 * properties beyond these five are skipped by both ignoreUnknown annotations.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An agile epic. done is boxed, so it stays null when the response omits it.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class Epic {

    /**
     * id is boxed as well, so an absent id reads as null rather than 0; unboxing it into a long
     * without a null check throws NullPointerException.
     */
    private Long id;
    private String key;
    private String name;
    private String summary;
    private Boolean done;

    @XmlElement
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @XmlElement
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @XmlElement
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlElement
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    @XmlElement
    public Boolean getDone() {
        return done;
    }

    public void setDone(Boolean done) {
        this.done = done;
    }
}
