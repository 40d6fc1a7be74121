/*
 * Pairs a group section and a user section of a picker response. Each section is a single object,
 * not a list, and either is null when it is missing from the payload.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class GroupUserPickerResult {

    /**
     * Typed as one GroupUserPickerGroup object even though the property name is plural.
     */
    private GroupUserPickerGroup groups;
    private GroupUserPickerUser users;

    @XmlElement
    public GroupUserPickerGroup getGroups() {

        return groups;
    }

    public void setGroups(GroupUserPickerGroup groups) {
        this.groups = groups;
    }

    @XmlElement
    public GroupUserPickerUser getUsers() {
        return users;
    }

    public void setUsers(GroupUserPickerUser users) {
        this.users = users;
    }
}
