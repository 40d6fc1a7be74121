/*
 * Maps one issue worklog for JAXB and both Jackson mappers as a mutable bean. Each setter stores
 * what it gets and each getter hands it back, with no conversion between the text and numeric
 * forms of time spent.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One worklog of an issue, passed on to the UI as Jira sends it. The users are kept as the maps
 * Jira sends.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class Worklog {

    private String id;
    private String issueId;
    /**
     * Untyped maps keep every user property Jira includes without needing a user type here. Values
     * come back as Object, so readers must cast them and check for missing keys.
     */
    private Map<String, Object> author;
    private Map<String, Object> updateAuthor;
    private String comment;
    /**
     * created, updated and started are held as the text received, unparsed.
     */
    private String created;
    private String updated;
    private String started;
    /**
     * timeSpent and timeSpentSeconds are set independently, and nothing here keeps them
     * consistent. timeSpentSeconds is boxed, so it is null when absent.
     */
    private String timeSpent;
    private Long timeSpentSeconds;

    @XmlElement
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @XmlElement
    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    @XmlElement
    public Map<String, Object> getAuthor() {
        // Returns the stored map itself, so a caller's changes to it also change this worklog.
        return author;
    }

    public void setAuthor(Map<String, Object> author) {
        this.author = author;
    }

    @XmlElement
    public Map<String, Object> getUpdateAuthor() {
        return updateAuthor;
    }

    public void setUpdateAuthor(Map<String, Object> updateAuthor) {
        this.updateAuthor = updateAuthor;
    }

    @XmlElement
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @XmlElement
    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    @XmlElement
    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    @XmlElement
    public String getStarted() {
        return started;
    }

    public void setStarted(String started) {
        this.started = started;
    }

    @XmlElement
    public String getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(String timeSpent) {
        this.timeSpent = timeSpent;
    }

    @XmlElement
    public Long getTimeSpentSeconds() {
        return timeSpentSeconds;
    }

    public void setTimeSpentSeconds(Long timeSpentSeconds) {
        this.timeSpentSeconds = timeSpentSeconds;
    }
}
