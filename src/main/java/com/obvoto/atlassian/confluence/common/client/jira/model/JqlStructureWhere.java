/*
 * Keeps the where part of a parsed query as untyped content.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class JqlStructureWhere {
    /**
     * Declared as Object, so Jackson binds each clause into generic maps, lists, strings, numbers
     * or booleans, and callers must inspect the runtime type.
     */
    private List<Object> clauses;
    private Object field;

    public List<Object> getClauses() {
        return clauses;
    }

    public void setClauses(List<Object> clauses) {
        this.clauses = clauses;
    }

    public Object getField() {
        return field;
    }

    public void setField(Object field) {
        this.field = field;
    }
}
