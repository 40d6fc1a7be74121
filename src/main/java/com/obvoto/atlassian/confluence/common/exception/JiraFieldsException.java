/*
 * Unchecked exception that JiraFields.getById throws when an id is absent from its map.
 */
package com.obvoto.atlassian.confluence.common.exception;

public class JiraFieldsException extends RuntimeException {
    public JiraFieldsException() {
    }

    public JiraFieldsException(String message) {
        super(message);
    }
}
