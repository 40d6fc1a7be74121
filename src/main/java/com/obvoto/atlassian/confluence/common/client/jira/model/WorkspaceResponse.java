/*
 * Wraps a list of WorkspaceIdObject entries under a values property, so callers read workspace
 * identifiers by walking getValues.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class WorkspaceResponse {
    /**
     * Stays null when the payload has no values property, so callers must check it before
     * iterating.
     */
    private List<WorkspaceIdObject> values;

    @XmlElement
    public List<WorkspaceIdObject> getValues() {
        return values;
    }

    public void setValues(List<WorkspaceIdObject> values) {
        this.values = values;
    }
}
