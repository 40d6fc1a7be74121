package com.obvoto.microapp.platform.common.security.authentication;

/**
 * Marker interface for authentication types.
 */
public interface Authentication
{
}
