/*
 * Maps one Jira field as a bean for JAXB and both Jackson mappers. MacroParams holds a list of
 * these as jiraFields, and properties beyond the five here are skipped on read.
 */
package com.obvoto.atlassian.confluence.common.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A Jira field as the charts use it. Equality is by identity, so two instances with one id are two
 * set entries.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class ChartByField {
    /**
     * Every property is a nullable reference with no default, so partial JSON leaves the missing
     * ones null.
     */
    private String id;
    private String name;
    private String clauseId;
    private String clauseName;
    /**
     * A nested FieldSchema object, stored and returned as the same instance, so a change made
     * through getSchema affects this field.
     */
    private FieldSchema schema;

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
    public String getClauseId() {
        return clauseId;
    }

    public void setClauseId(String clauseId) {
        this.clauseId = clauseId;
    }

    @XmlElement
    public String getClauseName() {
        return clauseName;
    }

    public void setClauseName(String clauseName) {
        this.clauseName = clauseName;
    }

    @XmlElement
    public FieldSchema getSchema() {
        return schema;
    }

    public void setSchema(FieldSchema schema) {
        this.schema = schema;
    }
}
