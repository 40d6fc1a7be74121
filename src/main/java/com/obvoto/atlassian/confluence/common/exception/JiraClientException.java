/*
 * Lets Jira client failures propagate without checked-exception declarations, optionally tagged
 * with the trace id of the failed call.
 */
package com.obvoto.atlassian.confluence.common.exception;

/**
 * Unchecked base of the Jira client exceptions. The Atl-Traceid of the failed call is kept only
 * by the (message, atlassianTraceId) constructor and is null otherwise.
 */
public class JiraClientException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String atlassianTraceId;

    public JiraClientException() {
        this.atlassianTraceId = null;
    }

    public JiraClientException(String message) {
        super(message);
        this.atlassianTraceId = null;
    }

    /**
     * Has no trace id slot, so an exception that wraps a cause never carries one.
     */
    public JiraClientException(String message, Throwable cause) {
        super(message, cause);
        this.atlassianTraceId = null;
    }

    /**
     * Takes no cause, so keeping the trace id means the underlying error is not chained.
     */
    public JiraClientException(String message, String atlassianTraceId) {
        super(message);
        this.atlassianTraceId = atlassianTraceId;
    }

    public String getAtlassianTraceId() {
        return atlassianTraceId;
    }
}
