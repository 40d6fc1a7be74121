// Stand-in for the host's SAL API: an outgoing HTTP request failed.
package com.atlassian.sal.api.net;

public class ResponseException extends Exception {

    public ResponseException() {
    }

    public ResponseException(String message) {
        super(message);
    }

    /** Keeps the I/O failure (for example a socket timeout) as the cause. */
    public ResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
