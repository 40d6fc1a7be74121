/*
 * Unchecked exception taking a message and, optionally, the cause it wraps.
 */
package com.obvoto.atlassian.confluence.common.exception;

public class TempoDataSourceException extends RuntimeException {
    public TempoDataSourceException(String message) {
        super(message);
    }

    public TempoDataSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
