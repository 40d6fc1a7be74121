// Stand-in for the host's SAL API: an outgoing HTTP request timed out.
package com.atlassian.sal.api.net;

public class ResponseTimeoutException extends ResponseException {

    public ResponseTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
