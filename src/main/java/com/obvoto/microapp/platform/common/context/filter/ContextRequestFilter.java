/*
 * Servlet filter that runs on every path except two exclusions and builds the per-request Context
 * before the rest of the chain runs. It creates the context, publishes it through the
 * ContextHolder, and resolves the tenant's connect record from the request's client key, routed by
 * region when a RegionService is present. It then either answers 503 while the tenant is
 * migrating, or decrypts the record and verifies the caller by Atlassian JWT or by session token,
 * storing verified results on the context. The finally block clears the holder so no context
 * outlives its request.
 */
package com.obvoto.microapp.platform.common.context.filter;

import com.atlassian.annotations.security.UnrestrictedAccess;
import com.obvoto.microapp.platform.common.context.Context;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.context.service.ContextService;
import com.obvoto.microapp.platform.common.context.service.RegionService;
import com.obvoto.microapp.platform.common.filter.MicroAppPlatformServletFilter;
import com.obvoto.microapp.platform.common.jwt.JwtVerificationResult;
import com.obvoto.microapp.platform.common.jwt.service.JwtService;
import com.obvoto.microapp.platform.common.jwt.service.JwtVerification;
import com.obvoto.microapp.platform.common.model.AuthTokens;
import com.obvoto.microapp.platform.common.model.Connect;
import com.obvoto.microapp.platform.common.model.DecryptedConnect;
import com.obvoto.microapp.platform.common.service.ConnectEncryptService;
import com.obvoto.microapp.platform.common.service.ConnectService;
import com.obvoto.microapp.platform.common.service.SessionTokenService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

@UnrestrictedAccess
@com.atlassian.plugins.rest.api.security.annotation.UnrestrictedAccess
@Named
@Singleton
public class ContextRequestFilter extends MicroAppPlatformServletFilter {

    private final ContextHolder contextHolder;
    private final ContextParameterService contextParameterService;
    private final ContextService contextService;
    private final ConnectService<Connect> connectService;
    private final JwtService jwtService;
    /**
     * When empty, every tenant is looked up without regional routing and the context region is
     * fixed to global.
     */
    private final Optional<RegionService> regionService;
    private final ConnectEncryptService connectEncryptService;
    private final SessionTokenService<Connect> sessionTokenService;

    @Inject
    public ContextRequestFilter(final ContextHolder contextHolder,
                                final ContextParameterService contextParameterService,
                                final ContextService contextService,
                                final ConnectService connectService,
                                final JwtService jwtService,
                                final Optional<RegionService> regionService,
                                final ConnectEncryptService connectEncryptService,
                                final SessionTokenService sessionTokenService) {

        this.contextHolder = contextHolder;
        this.contextParameterService = contextParameterService;
        this.contextService = contextService;
        this.connectService = connectService;
        this.jwtService = jwtService;
        this.regionService = regionService;
        this.connectEncryptService = connectEncryptService;
        this.sessionTokenService = sessionTokenService;
    }

    @Override
    public String[] getPath() {
        return new String[]{"*"};
    }

    @Override
    public String[] getExcludes() {
        // The connect descriptor and public dashboard paths bypass context creation entirely.
        return new String[]{"/rest/oss/1.0/atlassian/connect/descriptor", "/public-dashboard"};
    }

    @Override
    public int getPriority() {
        return 0;
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        // Do nothing.
    }

    public void doFilter(final ServletRequest servletRequest,
                         final ServletResponse servletResponse,
                         final FilterChain filterChain) throws IOException, ServletException {
        try {
            final HttpServletRequest request = (HttpServletRequest) servletRequest;
            // createContext supplies the request, session and window ids. Country falls back to
            // "unknown" when the CloudFront viewer header is missing.
            final Context<Connect> context = contextService.createContext(request);
            context.setCountry(getCountry(request));
            context.setRequestStart(System.currentTimeMillis());

            // Published before tenant lookup so that code run during lookup and verification can
            // read it; the finally block clears it even if lookup throws.
            contextHolder.setContext(context);

            Connect secureConnect = null;
            // System and auth REST endpoints skip tenant lookup: /rest/oss/1.0/system/health
            // matches the first pattern, so secureConnect stays null, the context gets no connect
            // and listeners are not notified.
            if (!request.getRequestURI().matches("^/rest/([^/]*)/1\\.0/system/.*$") && !request.getRequestURI().matches("^/rest/([^/]*)/1\\.0/auth/.*$")) {
                final JwtService.ClientUserKey clientUserKey = jwtService.getClientAndUserKey(request);
                final String clientKey = clientUserKey == null ? null : clientUserKey.getClientKey();
                // Stores the user key from the unverified client/user pair; a VALID verification
                // below overwrites it.
                context.setUserKey(clientUserKey == null ? null : clientUserKey.getUserKey());

                // With no client key there is no tenant, and the request goes through the chain
                // without a connect.
                if (StringUtils.isBlank(clientKey)) {
                    secureConnect = null;
                } else if (regionService.isPresent()) {
                    final String regionHint = request.getHeader("X-OSS-REGION");
                    // Lifecycle installed/enabled/uninstalled/disabled callbacks always bypass the
                    // cache; on other paths the disableCache flag supplied by the region service
                    // decides. connectService::isMigrating is passed as the third argument here,
                    // where the global branch passes a constant false predicate.
                    secureConnect = regionService.get().getForRegion(regionService.get().detectRegionFromCookies(request, regionHint),
                            disableCache -> connectService.getByClientKey(clientKey,
                                    request.getServletPath().matches("^/rest/oss/1\\.0/atlassian/connect/lifecycle/(installed|enabled|uninstalled|disabled)$")
                                            || disableCache,
                                    connectService::isMigrating),
                            (HttpServletResponse) servletResponse);
                } else {
                    context.setRegion("global");
                    // Without regional routing, only the lifecycle path decides whether the cache
                    // is bypassed.
                    secureConnect = connectService.getByClientKey(clientKey,
                            request.getServletPath().matches("^/rest/oss/1\\.0/atlassian/connect/lifecycle/(installed|enabled|uninstalled|disabled)$"), c -> false);
                }
            }

            // A migrating tenant gets 503 on every path except the migration endpoints themselves.
            // REST callers get a retry-after of 10 seconds, other callers get the bundled HTML
            // page, and the chain is never invoked.
            if (secureConnect != null &&
                    connectService.isMigrating(secureConnect) &&
                    !request.getRequestURI().matches("^/rest/oss/1\\.0/atlassian/connect/migration/.*$")) {
                final HttpServletResponse response = (HttpServletResponse) servletResponse;
                response.setStatus(503);
                if (request.getRequestURI().startsWith("/rest")) {
                    response.addHeader("retry-after", "10");
                } else {
                    // The page is copied from the classpath in 8 KB chunks until read returns -1.
                    final InputStream errorPageInputStream = getClass().getResourceAsStream("/errorPages/regionMigration.html");
                    final ServletOutputStream outputStream = response.getOutputStream();
                    final byte[] buf = new byte[8192];
                    int length;
                    while ((length = errorPageInputStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, length);
                    }
                }
                // Returning here still runs the finally block, so the holder is cleared.
                return;
            }

            // Only tenants that are enabled and not uninstalled are verified, except that the
            // lifecycle enabled callback is let through while the tenant is still disabled. Other
            // tenants skip verification, yet the chain still runs, with no connect and no
            // verification result on the context.
            if (secureConnect != null && (secureConnect.isEnabled() || request.getRequestURI().matches("^/rest/oss/1\\.0/atlassian/connect/lifecycle/enabled$"))
                    && !secureConnect.isUninstalled()) {

                final DecryptedConnect<Connect> connect = connectEncryptService.decrypt(secureConnect);
                // When connectService requires Atlassian JWT verification for this request, the
                // token is checked with the client key and the decrypted shared secret; otherwise
                // the session token branch below is used.
                if (connectService.requiresAtlassianJwtTokenVerification(request)) {
                    final JwtVerification jwtVerification = jwtService.verifyAtlassianJwtToken(request, secureConnect.getClientKey(), connect.getSharedSecret());
                    // Only a VALID result attaches the connect, replaces the user key, keeps just
                    // the parameters that contextParameterService allows, and sets edit mode from
                    // mode=edit.
                    if (jwtVerification.getResult() == JwtVerificationResult.VALID) {
                        context.setDecryptedConnect(connect);
                        context.setUserKey(jwtVerification.getUserKey());
                        context.setParameters(filterParameters(request.getParameterMap()));
                        context.setEditor(isEditor(request));

                        // App endpoints and top-level .html pages also get a session cookie when
                        // none exists, plus a fresh session and refresh token pair; /index.html
                        // matches the second pattern, but /a/index.html does not.
                        if (request.getRequestURI().matches("^.*/rest/custom-charts/1.0/app.*$") || request.getRequestURI().matches("/[^/]*\\.html")) {
                            // Must follow setDecryptedConnect and setUserKey above, because the
                            // new session id is generated from the context's connect and user key.
                            setSessionIdIfMissing(context, (HttpServletResponse) servletResponse);
                            generateTokens(context, connect);
                        }
                    }
                    // Recorded even when not VALID, so later code can see the outcome of a
                    // rejected verification.
                    context.setJwtVerificationResult(jwtVerification.getResult());

                } else {
                    // Expiration is skipped only for the public shared dashboard token endpoint,
                    // /rest/public-shared-dashboard/1.0/context/token.
                    final boolean verifyExpiration = !request.getRequestURI().matches("^/rest/public-shared-dashboard/1\\.0/context/token$");
                    // join blocks the request thread until verification completes and rethrows a
                    // failure as a CompletionException.
                    final JwtVerification jwtVerification = sessionTokenService.verifySessionToken(request, context.getWindowId(),
                            context.getSessionId(), connect, verifyExpiration).join();
                    if (jwtVerification.getResult() == JwtVerificationResult.VALID) {
                        context.setDecryptedConnect(connect);
                        context.setUserKey(jwtVerification.getUserKey());
                        // On this branch, parameters and edit mode come from the verified token
                        // instead of the request.
                        context.setParameters(jwtVerification.getParameters());
                        context.setEditor(jwtVerification.isEditor());
                    }
                    context.setJwtVerificationResult(jwtVerification.getResult());
                }
            }

            // Listeners run whenever a record was found, including disabled tenants and failed
            // verifications, so the context they see may lack a decrypted connect.
            if (secureConnect != null) {
                contextHolder.notifyListeners();
            }

            filterChain.doFilter(servletRequest, servletResponse);

            final HttpServletResponse httpServletResponse = (HttpServletResponse) servletResponse;
            // Added after the chain returns, so it takes effect only if the response has not yet
            // been committed.
            httpServletResponse.addHeader("X-OSS-Server-Name", request.getServerName());

        } finally {
            // Runs for the early 503 return and for any exception as well as for normal
            // completion.
            contextHolder.clearContext();
        }
    }


    /**
     * Generates the session id from the context's connect and user key, stores it on the context
     * and sends it to the client as a Set-Cookie header; an existing non-blank session id is left
     * alone.
     */
    private void setSessionIdIfMissing(Context<Connect> context, HttpServletResponse servletResponse) {
        if (StringUtils.isBlank(context.getSessionId())) {
            final String sessionId = sessionTokenService.generateSessionId(context.getConnect(), context.getUserKey());
            context.setSessionId(sessionId);
            servletResponse.addHeader("Set-Cookie", sessionTokenService.getSessionIdCookie(context.getSessionId()));
        }
    }

    private String getCountry(final HttpServletRequest request) {
        final String country = request.getHeader("CloudFront-Viewer-Country");
        return country == null ? "unknown" : country;
    }

    /**
     * Shutdown also clears the holder for the calling thread.
     */
    public void destroy() {
        contextHolder.clearContext();
    }

    private boolean isEditor(HttpServletRequest request) {
        // Only the exact value "edit" counts; a missing mode or any other value means view mode.
        return "edit".equals(request.getParameter("mode"));
    }

    /**
     * Keeps only keys listed by contextParameterService: a request with keys a and b, where only a
     * is allowed, yields a map holding just a. A null map yields an empty immutable map.
     */
    private Map<String, String[]> filterParameters(final Map<String, String[]> parameters) {
        if (parameters == null) {
            return Collections.emptyMap();
        }
        final Set<String> parameterKeys = contextParameterService.getParameterKeys();
        return parameters.entrySet().stream()
                .filter(entry -> parameterKeys.contains(entry.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Requests a token pair for the gadget id that contextParameterService derives from the
     * context, using the tenant's shared secret and the context's edit mode, blocks on join, and
     * stores both tokens on the context.
     */
    private void generateTokens(Context<Connect> context, DecryptedConnect<Connect> decryptedConnect) {
        final String gadgetId = contextParameterService.getGadgetId(context);
        AuthTokens tokens = sessionTokenService.generateSessionAndRefreshTokens(context, decryptedConnect.getSharedSecret(),
                gadgetId, null, true, context.isEditor()).join();
        context.setSessionToken(tokens.getAccessToken());
        context.setRefreshToken(tokens.getRefreshToken());
    }
}
