/*
 * Base bean for macro settings, carrying an id and a list of fields for JAXB and both Jackson
 * mappers, with unknown properties skipped on read.
 */
package com.obvoto.atlassian.confluence.common.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Parameters shared by the macros. Fields are named like the macro parameter keys, since stored
 * macro parameters are matched to fields by name and set through the setters.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class MacroParams {
    private String id;
    private List<ChartByField> jiraFields;

    /**
     * CustomChartsParams declares no constructor, so its implicit one calls this one, which must
     * stay accessible and take no arguments.
     */
    public MacroParams() {
    }

    @XmlElement
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @XmlElement
    public List<ChartByField> getJiraFields() {
        return jiraFields;
    }

    public void setJiraFields(List<ChartByField> jiraFields) {
        this.jiraFields = jiraFields;
    }
}
