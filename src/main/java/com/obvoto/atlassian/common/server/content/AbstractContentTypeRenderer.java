/*
 * Base for content-type renderers that builds signed URLs. createUrl merges the default query
 * parameters with the caller's and sorts them by key into one query string. It signs that string
 * through JwtService with the client key, the UTF-8 bytes of the shared secret and the current
 * user's key, then appends the token as ossJwt. Subclasses can use the protected UserService
 * directly.
 */
package com.obvoto.atlassian.common.server.content;

import com.obvoto.atlassian.common.server.security.service.SecurityService;
import com.obvoto.atlassian.common.server.service.PluginService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.microapp.platform.common.jwt.service.JwtService;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Abstract ContentTypeRenderer that provides util methods for renderers.
 */
public abstract class AbstractContentTypeRenderer<T> implements ContentTypeRenderer<T> {

    private final JwtService jwtService;
    private final PluginService pluginService;
    private final SecurityService securityService;

    protected final UserService userService;

    protected AbstractContentTypeRenderer(JwtService jwtService,
                                          PluginService pluginService,
                                          SecurityService securityService,
                                          UserService userService) {
        this.jwtService = jwtService;
        this.pluginService = pluginService;
        this.securityService = securityService;
        this.userService = userService;
    }

    /**
     * Creates signed URL to given content type renderer.
     */
    protected String createUrl(String contentUri, Map<String, String> contentQuery) {

        // Caller entries win because putAll runs after the defaults are added; reversing the order
        // would let the defaults win.
        Map<String,String> query = createDefaultQuery();
        query.putAll(contentQuery);

        // Sorting by key makes the signed string independent of map order. For example, {lic=x,
        // cv=1} joins to cv=1&lic=x. Values are joined as they are, without URL encoding.
        String queryParameters = query.entrySet().stream()
                .sorted(Comparator.comparing(Map.Entry::getKey))
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining("&"));

        // The exact query string placed in the URL is the one signed, together with the GET method
        // and the content URI.
        String jwt = jwtService.createAtlassianSignature(
                securityService.getClientKey(),
                securityService.getSharedSecret().getBytes(StandardCharsets.UTF_8),
                userService.getCurrentUserKey(),
                "GET",
                contentUri,
                queryParameters
        );

        // The token is appended after signing, so ossJwt is not part of the signed query.
        return  contentUri + "?" + queryParameters + "&ossJwt=" + jwt;
    }

    /**
     * Creates default query parameters to be added to content URL.
     * Values given in the content query override these defaults.
     */
    private Map<String,String> createDefaultQuery() {
        Map<String,String> query = new HashMap<>();
        // Empty value still produces "cp=" in the query.
        query.put("cp", "");
        query.put("cv", pluginService.getPluginVersion());
        query.put("lic", pluginService.getLicense());

        // Random UUID gives a different channel name on each call, so two URLs built for the same
        // content differ.
        query.put("xdm_c", "channel-"+pluginService.getPluginKey()+"__custom-chart-dashboard-item" + UUID.randomUUID());
        return query;
    }

}
