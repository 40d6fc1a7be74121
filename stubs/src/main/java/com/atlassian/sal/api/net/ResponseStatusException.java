// Stand-in for the host's SAL API: an outgoing HTTP request got an error status; carries the response.
package com.atlassian.sal.api.net;

public class ResponseStatusException extends ResponseException {

    private final Response response;

    public ResponseStatusException(String message, Response response) {
        super(message);
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }
}
