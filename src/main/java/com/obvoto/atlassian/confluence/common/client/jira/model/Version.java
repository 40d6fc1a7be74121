/*
 * Maps a Jira project version for JAXB and both Jackson mappers. Setters store values unchecked,
 * getters return them, and properties beyond these eight are skipped on read instead of failing.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A project version, passed on to the UI as Jira sends it. The flags are boxed and stay null
 * when missing.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class Version {

    /**
     * id is a String while projectId is a Long, so the version and its project are keyed with
     * different types and cannot be compared directly.
     */
    private String id;
    private String name;
    private String description;
    private Boolean archived;
    private Boolean released;
    /**
     * Both dates stay as the strings received; nothing in this class parses or validates them, so
     * callers comparing dates must parse them first.
     */
    private String startDate;
    private String releaseDate;
    /**
     * Boxed like the flags, so a version without a project id yields null, not 0.
     */
    private Long projectId;

    @XmlElement
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @XmlElement
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlElement
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @XmlElement
    public Boolean getArchived() {
        return archived;
    }

    public void setArchived(Boolean archived) {
        this.archived = archived;
    }

    @XmlElement
    public Boolean getReleased() {
        return released;
    }

    public void setReleased(Boolean released) {
        this.released = released;
    }

    @XmlElement
    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    @XmlElement
    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    @XmlElement
    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }
}
