/*
 * Wraps the groups array of a picker response as a list of GroupPickerObject, with unknown
 * properties skipped.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The group part of a picker response.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class GroupUserPickerGroup {

    /**
     * Null when the response has no groups array; each element is a GroupPickerObject filled the
     * same way.
     */
    private List<GroupPickerObject> groups;

    @XmlElement
    public List<GroupPickerObject> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupPickerObject> groups) {
        this.groups = groups;
    }
}
