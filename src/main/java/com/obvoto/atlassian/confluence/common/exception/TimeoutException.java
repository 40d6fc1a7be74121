/*
 * Its only constructor takes a message and the cause, keeping the original error reachable through
 * getCause.
 */
package com.obvoto.atlassian.confluence.common.exception;

/**
 * Unchecked. Raised when a call to Jira times out.
 */
public class TimeoutException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
