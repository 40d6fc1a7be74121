/*
 * Wraps a single workspace id string so it can be bound as a JSON or XML object. Unknown JSON
 * fields are ignored under both Jackson generations, and the id reads null until set.
 */
package com.obvoto.atlassian.confluence.common.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class WorkspaceValuesDto {

    private String workspaceId;

    @XmlElement
    public String getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(String workspaceId) {
        this.workspaceId = workspaceId;
    }
}
