/*
 * Holds two HTTP header name constants for Forge OAuth; the private constructor prevents
 * instances.
 */
package com.obvoto.microapp.platform.common.model.forge;

public final class ForgeHeaders
{
    public static final String X_FORGE_OAUTH_SYSTEM = "x-forge-oauth-system";
    public static final String X_FORGE_OAUTH_USER = "x-forge-oauth-user";

    private ForgeHeaders()
    {
    }
}
