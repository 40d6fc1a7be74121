/*
 * Holds the list of parsed queries. With no XML annotations, binding relies only on the JSON
 * getter and setter.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * This class represents the response from a JqlParse request
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class JqlParseResponse {
    /**
     * Null when the payload has no queries property.
     */
    private List<JqlParseResult> queries;

    public List<JqlParseResult> getQueries() {
        return queries;
    }

    public void setQueries(List<JqlParseResult> queries) {
        this.queries = queries;
    }

}
