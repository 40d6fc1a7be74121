/*
 * Describes an installed client: keys, shared secret, and enabled and uninstalled state.
 */
package com.obvoto.microapp.platform.common.model;

public interface Connect
{
    String getKey();
    String getClientKey();

    String getSharedSecret();

    boolean isEnabled();
    boolean isUninstalled();
}
