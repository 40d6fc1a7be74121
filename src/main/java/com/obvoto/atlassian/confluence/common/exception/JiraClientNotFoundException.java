/*
 * Jira client exception built with no message, a message, or a message and a cause.
 */
package com.obvoto.atlassian.confluence.common.exception;

public class JiraClientNotFoundException extends JiraClientException {
    
    public JiraClientNotFoundException() {
    }

    public JiraClientNotFoundException(String message) {
        super(message);
    }

    public JiraClientNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
