/*
 * Holds a parsed query's order-by part and where part as two separate nested objects. Either part
 * is null when absent.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * This class represents the JQL Structure for a JQL Parse result
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class JqlStructure {
    /**
     * Remains null for queries that have no ordering.
     */
    private JqlStructureOrderBy orderBy;
    private JqlStructureWhere where;

    public JqlStructureOrderBy getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(JqlStructureOrderBy orderBy) {
        this.orderBy = orderBy;
    }

    public JqlStructureWhere getWhere() {
        return where;
    }

    public void setWhere(JqlStructureWhere where) {
        this.where = where;
    }
}
