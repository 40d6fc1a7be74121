/*
 * Keeps the rejected JQL text beside the message and returns it unchanged from getJql.
 */
package com.obvoto.atlassian.confluence.common.exception;

public class InvalidJqlException extends JiraClientException {

    private static final long serialVersionUID = 1L;

    private final String jql;

    public InvalidJqlException(String message, String jql) {
        super(message);
        this.jql = jql;
    }

    public String getJql() {
        return jql;
    }

}
