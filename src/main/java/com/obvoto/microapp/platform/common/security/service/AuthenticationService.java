package com.obvoto.microapp.platform.common.security.service;

/**
 * Authenticates the request is coming from a Connect client
 */
public interface AuthenticationService
{
    boolean isAuthenticated();
}
