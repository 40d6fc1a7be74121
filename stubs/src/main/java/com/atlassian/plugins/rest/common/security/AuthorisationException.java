// Stand-in for the host's REST API: the caller may not make this call.
package com.atlassian.plugins.rest.common.security;

public class AuthorisationException extends RuntimeException {

    public AuthorisationException(String message) {
        super(message);
    }
}
