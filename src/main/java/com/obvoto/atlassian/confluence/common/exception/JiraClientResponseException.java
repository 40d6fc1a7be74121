/*
 * Jira client exception made from a message and optionally its cause, with no extra state of its
 * own.
 */
package com.obvoto.atlassian.confluence.common.exception;

public class JiraClientResponseException extends JiraClientException {
    
    private static final long serialVersionUID = 1L;

    public JiraClientResponseException(String message) {
        super(message);
    }

    public JiraClientResponseException(String message, Throwable cause) {
        super(message, cause);
    }

}
