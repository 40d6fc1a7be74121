/*
 * Wraps a list of structures under a single structures property and ignores any other properties.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class StructureByTempoResponse {
    /**
     * Null when the structures array is absent from the response.
     */
    private List<StructureByTempo> structures;

    @XmlElement
    public List<StructureByTempo> getStructures() {
        return structures;
    }

    public void setStructures(List<StructureByTempo> structures) {
        this.structures = structures;
    }
}
