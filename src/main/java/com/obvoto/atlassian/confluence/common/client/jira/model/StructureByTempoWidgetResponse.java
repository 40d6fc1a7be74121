/*
 * Holds two version strings taken from a widget response. JAXB maps them through the annotated
 * getters, and both the codehaus and fasterxml Jackson mappers fill them while skipping unknown
 * JSON properties.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement()
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class StructureByTempoWidgetResponse {

    private String structureVersion;
    private String jiraVersion;

    /**
     * The no-argument constructor lets JAXB and Jackson create the object before they fill its
     * fields through the setters.
     */
    public StructureByTempoWidgetResponse() {
    }

    @XmlElement
    public String getStructureVersion() {
        return structureVersion;
    }

    public void setStructureVersion(String structureVersion) {
        this.structureVersion = structureVersion;
    }

    @XmlElement
    public String getJiraVersion() {
        return jiraVersion;
    }

    public void setJiraVersion(String jiraVersion) {
        this.jiraVersion = jiraVersion;
    }
}
