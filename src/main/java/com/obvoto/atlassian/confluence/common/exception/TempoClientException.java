/*
 * Unchecked exception with an optional status code. The message-only and message-with-cause
 * constructors both leave the code null.
 */
package com.obvoto.atlassian.confluence.common.exception;

public class TempoClientException extends RuntimeException {

    /**
     * This is an Integer rather than an int, so callers must check for null before unboxing it.
     */
    private final Integer statusCode;

    public TempoClientException(String message) {
        this(null, message);
    }

    public TempoClientException(Integer statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public TempoClientException(String message, Throwable cause) {
        super(message, cause);
        this.statusCode = null;
    }

    public Integer getStatusCode() {
        return this.statusCode;
    }
}
