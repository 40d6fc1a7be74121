/*
 * Exposes the two stored credentials of this installation: a unique client key and a shared
 * secret.
 */
package com.obvoto.atlassian.common.server.security.service;

public interface SecurityService {


    /**
     * Unique ID
     *
     * @return Unique ID
     */
    String getClientKey();


    /**
     * Shared secret
     *
     * @return shared secret
     */
    String getSharedSecret();

}
