/*
 * Bean for a group, filled from JSON or XML and written back out through its getters and setters;
 * the Jackson 1 and Jackson 2 ignoreUnknown annotations both make unknown response properties be
 * skipped rather than fail the read.
 */
package com.obvoto.atlassian.confluence.common.atlassian.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A user group. On Server both groupId and name hold the lower-cased group name.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class Group {
    private String groupId;
    private String name;

    @XmlElement
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @XmlElement
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
