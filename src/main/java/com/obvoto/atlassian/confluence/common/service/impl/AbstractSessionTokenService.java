/*
 * Verifies and issues the session and refresh JWTs for the app's iframe sessions, checking each
 * token against refresh token IDs that a subclass stores per connect, user, window and gadget.
 * verifyAndGenerateRefreshToken validates a refresh token and an Atlassian context token, fills
 * the shared request Context from the token and then calls generateSessionAndRefreshTokens. That
 * method creates the new token pair and records its refresh ID through setRefreshTokenId.
 * verifySessionToken and verifyOAuthResourceSessionToken check a session token and report REVOKED
 * when its refresh ID is no longer stored. getConnect resolves the decrypted connect for a client
 * key, either from the context or from the connect store.
 */
package com.obvoto.atlassian.confluence.common.service.impl;

import com.obvoto.atlassian.confluence.common.exception.RequestForbiddenException;
import com.obvoto.microapp.platform.common.context.Context;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.context.service.RegionService;
import com.obvoto.microapp.platform.common.jwt.JwtVerificationResult;
import com.obvoto.microapp.platform.common.jwt.service.JwtInfo;
import com.obvoto.microapp.platform.common.jwt.service.JwtService;
import com.obvoto.microapp.platform.common.jwt.service.JwtVerification;
import com.obvoto.microapp.platform.common.jwt.service.impl.JwtVerificationImpl;
import com.obvoto.microapp.platform.common.model.AuthTokens;
import com.obvoto.microapp.platform.common.model.Connect;
import com.obvoto.microapp.platform.common.model.DecryptedConnect;
import com.obvoto.microapp.platform.common.service.ConnectEncryptService;
import com.obvoto.microapp.platform.common.service.ConnectPropertiesService;
import com.obvoto.microapp.platform.common.service.ConnectService;
import com.obvoto.microapp.platform.common.service.SessionTokenService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import static java.util.concurrent.CompletableFuture.completedFuture;

/**
 * Session token service.
 *
 * @param <T> Connect subtype
 */
public abstract class AbstractSessionTokenService<T extends Connect> implements SessionTokenService<T> {

    /**
     * Attribute appended to the session cookie so that browser scripts cannot read it.
     */
    private static final String HTTPONLY = "HttpOnly";

    private final JwtService jwtService;
    private final ContextHolder contextHolder;
    /**
     * Absent when the deployment has no regions; getConnect then marks the context as global and
     * looks the connect up directly.
     */
    private final Optional<RegionService> regionService;
    private final ConnectEncryptService connectEncryptService;
    private final ConnectService<T> connectService;
    protected final ContextParameterService contextParameterService;
    protected final ConnectPropertiesService connectPropertiesService;

    /**
     * Constructor.
     *
     * @param jwtService               jwt service
     * @param contextHolder            user context holder
     * @param regionService            region service
     * @param connectEncryptService    connect encrypt service
     * @param connectService           connect resolve service
     * @param contextParameterService  context parameter service
     * @param connectPropertiesService connect properties service
     */
    @Inject
    public AbstractSessionTokenService(JwtService jwtService,
                                       ContextHolder contextHolder,
                                       Optional<RegionService> regionService,
                                       ConnectEncryptService connectEncryptService,
                                       ConnectService connectService,
                                       ContextParameterService contextParameterService,
                                       ConnectPropertiesService connectPropertiesService) {
        this.jwtService = jwtService;
        this.contextHolder = contextHolder;
        this.regionService = regionService;
        this.connectEncryptService = connectEncryptService;
        this.connectService = connectService;
        this.contextParameterService = contextParameterService;
        this.connectPropertiesService = connectPropertiesService;
    }

    /**
     * Returns a completed null future rather than an error for every failed check: window
     * mismatch, missing connect, invalid refresh token, gadget mismatch, invalid Atlassian token,
     * or a refresh ID that is not stored. The checks run in this order, so the Atlassian token is
     * verified for the user key taken from the already validated refresh token.
     */
    @Override
    public CompletableFuture<AuthTokens> verifyAndGenerateRefreshToken(
            DecryptedConnect<T> connect,
            final String refreshToken,
            final String atlassianJwtToken,
            final String windowId,
            final String sessionId,
            final String gadgetId,
            boolean toggleEditor
    ) {
        Context<T> context = contextHolder.getContext();

        // The window ID must match the one already on the request context; a null windowId fails
        // here.
        if (windowId == null || !windowId.equals(context.getWindowId())) {
            return completedFuture(null);
        }

        if (connect == null) {
            return completedFuture(null);
        }
        // Set before any verification, so the context carries the connect even when a later check
        // rejects the request.
        context.setDecryptedConnect(connect);

        JwtVerification jwtVerification = jwtService.verifyOssaJwtRefreshToken(
                refreshToken,
                windowId,
                sessionId,
                connect.getSecureConnect().getClientKey(),
                connect.getSharedSecret(),
                contextParameterService.getParameterKeys()
        );

        if (jwtVerification.getResult() != JwtVerificationResult.VALID) {
            return completedFuture(null);
        }

        // The gadget ID given by the caller must equal the one embedded in the refresh token's
        // parameters, so a token minted for one gadget cannot refresh another.
        if (gadgetId == null || !gadgetId.equals(contextParameterService.getGadgetId(jwtVerification.getParameters()))) {
            return completedFuture(null);
        }

        JwtVerification atlassianJwtVerification = jwtService.verifyAtlassianContextJwtToken(
                atlassianJwtToken,
                connect.getSecureConnect().getClientKey(),
                jwtVerification.getUserKey(),
                connect.getSharedSecret()
        );

        if (atlassianJwtVerification.getResult() != JwtVerificationResult.VALID) {
            return completedFuture(null);
        }

        // Stored IDs are looked up by the token's user key, this window and the token's gadget.
        // The token's own refresh ID must be among them, so a token whose ID is no longer stored
        // is rejected even when its signature and expiry are valid.
        return getRefreshTokenIds(connect.getSecureConnect(), jwtVerification.getUserKey(), windowId,
                        contextParameterService.getGadgetId(jwtVerification.getParameters()))
                .thenCompose(refreshTokenIds -> {
                    if (CollectionUtils.isEmpty(refreshTokenIds)) {
                        return completedFuture(null);
                    } else if (!refreshTokenIds.contains(jwtVerification.getRefreshTokenId())) {
                        return completedFuture(null);
                    }

                    // The context is filled with the user, parameters and editor flag from the
                    // token only after every check has passed.
                    context.setUserKey(jwtVerification.getUserKey());
                    context.setParameters(jwtVerification.getParameters());
                    context.setEditor(jwtVerification.isEditor());
                    if (context.getDecryptedConnect() == null) {
                        context.setDecryptedConnect(connect);
                        contextHolder.notifyListeners();
                    }
                    context.setJwtVerificationResult(jwtVerification.getResult());

                    // The new pair is generated with the editor flag resolved by isEditor, the
                    // stored ID list and removeExistingTokens false.
                    return isEditor(toggleEditor, context)
                            .thenCompose(isEditor ->
                                    generateSessionAndRefreshTokens(context, connect.getSharedSecret(), gadgetId,
                                            refreshTokenIds, false, isEditor));
                });
    }

    /**
     * Without toggleEditor the context's current flag is kept. With it, the flag is inverted only
     * if the subclass's canToggleEditor allows it, e.g. an editor context becomes non-editor. A
     * refusal throws RequestForbiddenException inside thenApply, so the returned future completes
     * exceptionally instead of yielding a value.
     */
    private CompletableFuture<Boolean> isEditor(boolean toggleEditor,
                                                Context<T> context) {
        if (toggleEditor) {
            return canToggleEditor(context).thenApply(canToggleEditor -> {
                if (canToggleEditor) {
                    return !context.isEditor();
                } else {
                    throw new RequestForbiddenException("Cannot toggle editor");
                }
            });
        } else {
            return completedFuture(context.isEditor());
        }
    }

    /**
     * Whether the editor mode can be toggled.
     *
     * @param context web contexts
     * @return whether the editor mode can be toggled
     */
    protected abstract CompletableFuture<Boolean> canToggleEditor(Context<T> context);

    /**
     * Builds the token claims from the context, mints a refresh and access token pair, then
     * persists the new refresh ID with the refresh token's expiry. The tokens are returned only
     * after that write completes, so a failed write fails the whole future. The context must
     * already hold the user key, connect, window, session and parameters.
     */
    @Override
    public CompletableFuture<AuthTokens> generateSessionAndRefreshTokens(
            final Context<T> context,
            final byte[] sharedSecret,
            final String gadgetId,
            final List<String> storedRefreshTokenIds,
            final boolean removeExistingTokens,
            final boolean isEditor
    ) {
        Map<String, String> extraParams = createExtraParams(context, isEditor);

        AuthTokens authTokens = jwtService.createRefreshAndAccessToken(
                context.getUserKey(),
                context.getConnect().getClientKey(),
                sharedSecret,
                context.getWindowId(),
                context.getSessionId(),
                extraParams
        );
        // Cache expiry comes from the subclass and is attached to the returned tokens after they
        // are minted, so it is not part of the JWTs themselves.
        authTokens.setLocalCacheExpiry(getLocalCacheExpiry());

        return setRefreshTokenId(context.getConnect(), context.getUserKey(), context.getWindowId(),
                gadgetId, authTokens.getRefreshTokenId(), storedRefreshTokenIds,
                removeExistingTokens, authTokens.getRefreshToken().getExpiryTime())
                .thenApply(v -> authTokens);
    }

    @Override
    public CompletableFuture<JwtVerification> verifySessionToken(HttpServletRequest httpRq, String windowId,
                                                                 String sessionId, DecryptedConnect<T> connect) {
        // Delegates with expiration checking turned on.
        return verifySessionToken(httpRq, windowId, sessionId, connect, true);
    }

    /**
     * A token that fails verification is returned as is; a valid one is then checked against the
     * stored refresh IDs for its user, window and gadget. With stored IDs [a, b] and a token
     * carrying a, setRefreshTokenId is called with a, the list [a, b], removeExistingTokens true
     * and a null expiry, and the verification is returned after that completes. With [a] it is
     * returned directly; with [b] or no stored IDs the result is REVOKED.
     */
    @Override
    public CompletableFuture<JwtVerification> verifySessionToken(HttpServletRequest httpRq, String windowId,
                                                                 String sessionId, DecryptedConnect<T> connect,
                                                                 boolean verifyExpiration) {
        Set<String> parameterKeys = contextParameterService.getParameterKeys();

        JwtVerification jwtVerification = jwtService.verifyOssaJwtToken(httpRq, connect.getSecureConnect().getClientKey(),
                windowId, sessionId, connect.getSharedSecret(), parameterKeys, verifyExpiration);
        if (jwtVerification.getResult() == JwtVerificationResult.VALID) {
            String gadgetId = contextParameterService.getGadgetId(jwtVerification.getParameters());

            return getRefreshTokenIds(connect.getSecureConnect(), jwtVerification.getUserKey(), windowId, gadgetId)
                    .thenCompose(storedRefreshTokenIds -> {
                        if (CollectionUtils.isEmpty(storedRefreshTokenIds)) {
                            return completedFuture(new JwtVerificationImpl(JwtVerificationResult.REVOKED));
                        } else if (!storedRefreshTokenIds.contains(jwtVerification.getRefreshTokenId())) {
                            return completedFuture(new JwtVerificationImpl(JwtVerificationResult.REVOKED));
                        } else if (storedRefreshTokenIds.size() > 1) {
                            return setRefreshTokenId(connect.getSecureConnect(), jwtVerification.getUserKey(), windowId, gadgetId,
                                    jwtVerification.getRefreshTokenId(), storedRefreshTokenIds, true, null)
                                    .thenApply(v -> jwtVerification);
                        } else {
                            return completedFuture(jwtVerification);
                        }
                    });
        } else {
            return completedFuture(jwtVerification);
        }
    }

    /**
     * Applies the same revocation check as verifySessionToken, but the token arrives as a string
     * instead of from the request, no session ID is passed, and several stored IDs are left as
     * they are.
     */
    @Override
    public CompletableFuture<JwtVerification> verifyOAuthResourceSessionToken(String sessionToken, String windowId,
                                                                              DecryptedConnect<T> connect) {
        Set<String> parameterKeys = contextParameterService.getParameterKeys();

        JwtVerification jwtVerification = jwtService.verifyOssaJwtToken(
                sessionToken,
                connect.getSecureConnect().getClientKey(),
                windowId,
                null,
                connect.getSharedSecret(),
                parameterKeys,
                true,
                false,
                true);
        if (jwtVerification.getResult() == JwtVerificationResult.VALID) {
            String gadgetId = contextParameterService.getGadgetId(jwtVerification.getParameters());

            return getRefreshTokenIds(connect.getSecureConnect(), jwtVerification.getUserKey(), windowId, gadgetId)
                    .thenApply(storedRefreshTokenIds -> {
                        if (CollectionUtils.isEmpty(storedRefreshTokenIds)) {
                            return new JwtVerificationImpl(JwtVerificationResult.REVOKED);
                        } else if (!storedRefreshTokenIds.contains(jwtVerification.getRefreshTokenId())) {
                            return new JwtVerificationImpl(JwtVerificationResult.REVOKED);
                        } else {
                            return jwtVerification;
                        }
                    });
        } else {
            return completedFuture(jwtVerification);
        }
    }

    /**
     * Produces a Set-Cookie value such as _custom_charts_sid=abc; Path=/; HttpOnly; SameSite=None;
     * Secure; Partitioned. SameSite=None lets the cookie travel on cross-site requests, which
     * browsers accept only together with Secure, and Partitioned keys the cookie to the top-level
     * site.
     */
    @Override
    public String getSessionIdCookie(String sessionId) {
        StringBuilder sb = new StringBuilder();

        sb.append("_custom_charts_sid").append("=").append(sessionId);
        sb.append("; Path=/; ");
        sb.append(HTTPONLY);
        sb.append("; SameSite=None; Secure; Partitioned");

        return sb.toString();
    }

    /**
     * Local cache expiry.
     *
     * @return expiry
     */
    protected abstract Integer getLocalCacheExpiry();

    /**
     * Get refresh token IDs.
     *
     * @param connect connect
     * @param userKey user key
     * @param windowId window id
     * @param gadgetId gadget id
     * @return refresh token IDs
     */
    protected abstract CompletableFuture<List<String>> getRefreshTokenIds(T connect, String userKey,
                                                                          String windowId, String gadgetId);

    /**
    * Set refresh token ID.
    *
    * @param connect connect
    * @param userKey user key
    * @param windowId windowId
    * @param gadgetId gadgetId
    * @param refreshTokenId refresh token ID
    * @param storedRefreshTokenIds stored refresh token IDs
    * @param removeExistingTokens remove existing tokens
    * @param refreshTokenExpiryTime refresh token expiry time
    */
    protected abstract CompletableFuture<Void> setRefreshTokenId(T connect, String userKey, String windowId, String gadgetId,
                                                                 String refreshTokenId, List<String> storedRefreshTokenIds,
                                                                 boolean removeExistingTokens, Long refreshTokenExpiryTime);

    /**
     * Returns null when there is no request context or the client key is blank. A connect already
     * on the context is reused; otherwise the secured connect is loaded and decrypted, and null is
     * returned if none is found.
     */
    @Override
    public DecryptedConnect<T> getConnect(final String clientKey, HttpServletRequest request) {
        Context<T> context = contextHolder.getContext();
        if (context == null) {
            return null;
        }

        if (StringUtils.isBlank(clientKey)) {
            return null;
        }

        DecryptedConnect<T> connect = context.getDecryptedConnect();
        if (connect == null) {
            T securedConnect;
            // With regions, the region is detected from the request cookies using the X-OSS-REGION
            // header as a hint. The connect lookup then runs for that region, with the cache flag
            // the region service supplies and connectService::isMigrating as the migration test.
            if (regionService.isPresent()) {
                String regionHint = request.getHeader("X-OSS-REGION");
                securedConnect = regionService.get().getForRegion(
                        regionService.get().detectRegionFromCookies(request, regionHint),
                        disableCache -> connectService.getByClientKey(
                                clientKey,
                                disableCache,
                                connectService::isMigrating
                        ),
                        null
                );
            } else {
                // Without a region service, the context is marked global and the connect is read
                // with caching enabled and with no connect treated as migrating.
                contextHolder.getContext().setRegion("global");
                securedConnect = connectService.getByClientKey(clientKey, false, c -> false);
            }
            connect = securedConnect == null ? null : connectEncryptService.decrypt(securedConnect);
        }

        return connect;
    }

    @Override
    public JwtInfo getJwtInfoFromRefreshToken(String jwtRefreshToken) {
        return jwtService.getJwtInfoFromRefreshToken(jwtRefreshToken, contextParameterService.getParameterKeys());
    }

    /**
     * Reads the gadget ID from the token's parameters in the same way the verification methods do.
     */
    @Override
    public String getGadgetId(JwtInfo jwtInfo) {
        return contextParameterService.getGadgetId(jwtInfo.getParameters());
    }

    /**
     * Copies only the first value of each request parameter, so every parameter array must hold at
     * least one value; e.g. {space: [A, B]} becomes space=A. isEditor is added last as "true" or
     * "false" and replaces any parameter of that name.
     */
    private Map<String, String> createExtraParams(Context<? extends Connect> context, boolean isEditor) {
        Map<String, String> extraParams = new HashMap<>();
        context.getParameters().entrySet().stream().forEach(entry ->
                extraParams.put(entry.getKey(), entry.getValue()[0]));
        extraParams.put("isEditor", "" + isEditor);
        return extraParams;
    }
}
