/*
 * A RestError that also serializes the JQL text; it is always of type JIRA with status 400.
 */
package com.obvoto.atlassian.confluence.common.rest.exception;

import javax.ws.rs.core.Response;

import org.codehaus.jackson.annotate.JsonProperty;

public class JqlRestError extends RestError {

    /**
     * Written to JSON as "jql" next to the inherited fields.
     */
    @JsonProperty
    final private String jql;

    public JqlRestError(String message, String jql) {
        super(ErrorType.JIRA, message, Response.Status.BAD_REQUEST.getStatusCode());
        this.jql = jql;
    }

    public String getJql() {
        return jql;
    }
}
