/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.obvoto.atlassian.confluence.common.exception;

public class RequestForbiddenException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RequestForbiddenException(String message) {
        super(message);
    }

}
