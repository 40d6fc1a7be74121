// Stand-in for the host's REST API: the call needs a signed-in user.
package com.atlassian.plugins.rest.common.security;

public class AuthenticationRequiredException extends RuntimeException {
}
