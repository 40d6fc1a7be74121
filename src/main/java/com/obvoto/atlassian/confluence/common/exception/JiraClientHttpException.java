/*
 * Records the HTTP status of a failed Jira client call, and optionally a retry-after value. One
 * constructor reads both the status and the trace header straight from a JAX-RS Response.
 */
package com.obvoto.atlassian.confluence.common.exception;

import javax.ws.rs.core.Response;

public class JiraClientHttpException extends JiraClientException {
    
    private static final long serialVersionUID = 1L;
    
    public static final String ATL_TRACEID_HEADER = "Atl-Traceid";

    private int status;
    
    /**
     * Set only by the constructor that takes retryAfter, and null otherwise. It is boxed so a
     * missing value stays distinct from zero.
     */
    private Integer retryAfter;

    public JiraClientHttpException(int status, String message) {
        super(message);
        this.status = status;
    }

    public JiraClientHttpException(Response response, String message) {
        // getHeaderString yields null when the response has no such header, so the trace value
        // passed up may be null.
        super(message, response.getHeaderString(ATL_TRACEID_HEADER));
        this.status = response.getStatus();
    }
    
    public JiraClientHttpException(int status, String message, Integer retryAfter) {
        super(message);
        this.status = status;
        this.retryAfter = retryAfter;
    }    
    
    public JiraClientHttpException(int status, String message, Throwable cause) {
        super(message, cause);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public Integer getRetryAfter() {
        return retryAfter;
    }

}
