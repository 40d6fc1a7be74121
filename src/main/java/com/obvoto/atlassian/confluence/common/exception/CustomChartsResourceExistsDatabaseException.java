/*
 * Checked exception that callers must declare or catch. It can be built with no message, with a
 * message, or with a message and a cause.
 */
package com.obvoto.atlassian.confluence.common.exception;

public class CustomChartsResourceExistsDatabaseException extends Exception {
    public CustomChartsResourceExistsDatabaseException() {
    }

    public CustomChartsResourceExistsDatabaseException(String message) {
        super(message);
    }

    public CustomChartsResourceExistsDatabaseException(String message, Throwable cause) {
        super(message, cause);
    }

    
}
