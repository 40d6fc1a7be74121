/*
 * Stores a canonized request string instead of a message and returns it unchanged from
 * getCanonizedRequest.
 */
package com.obvoto.atlassian.confluence.common.exception;

public class RequestValidationException extends JiraClientException {

    private static final long serialVersionUID = 1L;

    private final String canonizedRequest;

    /**
     * No message is passed to the parent, so the request string is the only detail this
     * constructor records.
     */
    public RequestValidationException(String canonizedRequest) {
        this.canonizedRequest = canonizedRequest;
    }

    public String getCanonizedRequest() {
        return canonizedRequest;
    }

}
