/*
 * Serves the one connect record this plugin has, built fresh on each call from the plugin key and
 * SecurityService's client key and shared secret, so there is no lookup or cache behind it. The
 * two-key lookup returns it only when both the plugin key and the client key match; the cache-flag
 * overload returns it unconditionally. JWT verification is demanded only for the app endpoint, and
 * no connect is ever reported as migrating.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.obvoto.atlassian.common.server.model.PluginConnect;
import com.obvoto.atlassian.common.server.security.service.SecurityService;
import com.obvoto.atlassian.common.server.service.PluginService;
import com.obvoto.microapp.platform.common.service.ConnectService;

import java.util.function.Predicate;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;

@Named
@Singleton
public class PluginConnectService implements ConnectService<PluginConnect> {
    /**
     * A template whose %s receives the request's context path; the ^ and $ anchors force the whole
     * URI to match. Example: context "/confluence" gives
     * "^/confluence/rest/custom-charts/1\.0/app$", which matches
     * "/confluence/rest/custom-charts/1.0/app" but not ".../1.0/app/x".
     */
    private static final String APP_URI_PATH = "^%s/rest/custom-charts/1\\.0/app$";
    private final PluginService pluginService;
    private final SecurityService securityService;

    @Inject
    public PluginConnectService(final PluginService pluginService,
                                final SecurityService securityService) {
        this.pluginService = pluginService;
        this.securityService = securityService;
    }

    @Override
    public PluginConnect getByClientKey(final String key, final String clientKey) {
        // equals is called on the stored keys, so a null argument gives a mismatch rather than an
        // exception; any mismatch returns null.
        if (pluginService.getPluginKey().equals(key) && securityService.getClientKey().equals(clientKey)) {
            return new PluginConnect(pluginService.getPluginKey(), securityService.getClientKey(), securityService.getSharedSecret());
        }
        return null;
    }

    @Override
    public PluginConnect getByClientKey(final String clientKey,
                                        final boolean disableCacheRead,
                                        final Predicate<PluginConnect> disableCacheWritePredicate) {
        // the plugin has a single connect; the client key is not checked here
        return new PluginConnect(pluginService.getPluginKey(), securityService.getClientKey(), securityService.getSharedSecret());
    }

    @Override
    public boolean requiresAtlassianJwtTokenVerification(final HttpServletRequest request) {
        // only requests to exactly the APP_URI_PATH need Atlassian JWT token verification
        return request.getRequestURI().matches(String.format(APP_URI_PATH, request.getContextPath()));
    }

    @Override
    public boolean isMigrating(final PluginConnect connect) {
        // No migration state is kept, so every connect is reported as not migrating.
        return false;
    }
}
