/*
 * Serves the anonymous POST auth/refresh endpoint, which exchanges a refresh token for a new
 * access and refresh token pair. The refresh token comes from the request through JwtService, and
 * SessionTokenService decodes it for the client key, user key and gadget id. Those values, plus
 * the browser window header, form a rate-limit key. Rejected attempts (a blank token or a failed
 * verification) are charged to that key with consumeRequest, while checkRequest is called before
 * verification. Verification runs asynchronously, and its result is mapped to a 200 with tokens or
 * a 401 error body.
 */
package com.obvoto.atlassian.confluence.common.rest.v1;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.dto.AuthTokensDto;
import com.obvoto.atlassian.confluence.common.model.AuthTokenRequest;
import com.obvoto.atlassian.confluence.common.ratelimit.AbstractRateLimiter;
import com.obvoto.atlassian.confluence.common.rest.exception.RestError;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.jwt.service.JwtInfo;
import com.obvoto.microapp.platform.common.jwt.service.JwtService;
import com.obvoto.microapp.platform.common.model.Connect;
import com.obvoto.microapp.platform.common.model.DecryptedConnect;
import com.obvoto.microapp.platform.common.model.ServerType;
import com.obvoto.microapp.platform.common.security.PublicApi;
import com.obvoto.microapp.platform.common.service.ServerTypeService;
import com.obvoto.microapp.platform.common.service.SessionTokenService;

import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.CookieParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Anonymous access is allowed, so the refresh token itself is the only credential this endpoint
 * inspects.
 */
@Named
@Singleton
@PublicApi
@Path("auth")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@AnonymousAllowed
@AnonymousSiteAccess
public class AuthTokenResource {
    /**
     * Declared with a Connect type argument, while the constructor receives the raw type, so the
     * assignment is unchecked.
     */
    private final SessionTokenService<Connect> sessionTokenService;
    private final JwtService jwtService;
    private final AbstractRateLimiter rateLimiter;
    private final ContextHolder contextHolder;
    private final ServerTypeService serverTypeService;

    /**
     * The rate limiter is the bean qualified as refreshTokenRateLimiter, not any default limiter.
     */
    @Inject
    public AuthTokenResource(SessionTokenService sessionTokenService, JwtService jwtService,
                             @Named("refreshTokenRateLimiter") AbstractRateLimiter rateLimiter,
                             ContextHolder contextHolder,
                             ServerTypeService serverTypeService) {
        this.sessionTokenService = sessionTokenService;
        this.jwtService = jwtService;
        this.rateLimiter = rateLimiter;
        this.contextHolder = contextHolder;
        this.serverTypeService = serverTypeService;
    }

    @POST
    @Path("refresh")
    public CompletableFuture<Response> refresh(@CookieParam("_custom_charts_sid") String sessionId,
                                               AuthTokenRequest authTokenRequest,
                                               @Context HttpServletRequest request) {
        String refreshToken = jwtService.getSessionToken(request);
        JwtInfo jwtInfo = sessionTokenService.getJwtInfoFromRefreshToken(refreshToken);
        String userKey = jwtInfo.getUserKey();
        String clientKey = jwtInfo.getAudience();
        String gadgetId = sessionTokenService.getGadgetId(jwtInfo);
        // If the header is missing, windowId is null, and String.format writes the literal text
        // null into the key, e.g. "c1:u1:g1:null".
        String windowId = request.getHeader("X-OSS-WINDOW-ID");
        // Rate limiting is tracked per client, user, gadget and browser window
        String rateLimitKey = String.format("%s:%s:%s:%s", clientKey, userKey, gadgetId, windowId);

        // A blank token still costs one unit on the rate-limit key before the
        // REFRESH_TOKEN_MISSING 401 is returned.
        if (StringUtils.isBlank(refreshToken)) {
            rateLimiter.consumeRequest(rateLimitKey);
            return CompletableFuture.completedFuture(Response
                    .status(Response.Status.UNAUTHORIZED)
                    .entity(new RestError(RestError.ErrorType.TOKEN, "Unauthorized", Response.Status.UNAUTHORIZED.getStatusCode(), null, RestError.ErrorCode.REFRESH_TOKEN_MISSING))
                    .build());
        }

        // The lookup may return null; the context is only populated when a connect is found, but
        // the possibly null value is still passed to verification below.
        DecryptedConnect<Connect> connect = sessionTokenService.getConnect(clientKey, request);
        if (connect != null) {
            contextHolder.<com.obvoto.microapp.platform.common.context.Context<Connect>>getContext().setDecryptedConnect(connect);
        }
        rateLimiter.checkRequest(rateLimitKey);

        if (sessionId == null) sessionId = request.getHeader("X-OSS-SESSION-ID");
        return sessionTokenService.verifyAndGenerateRefreshToken(connect, refreshToken, authTokenRequest.getToken(), windowId,
                sessionId, gadgetId, BooleanUtils.isTrue(authTokenRequest.getToggleEditor())).thenApply(tokens -> {
            // A null result means verification failed, so the attempt is charged to the rate-limit
            // key and answered with INVALID_REFRESH_TOKEN.
            if (tokens == null) {
                rateLimiter.consumeRequest(rateLimitKey);
                return Response
                        .status(Response.Status.UNAUTHORIZED)
                        .entity(new RestError(RestError.ErrorType.TOKEN, "Unauthorized", Response.Status.UNAUTHORIZED.getStatusCode(), null, RestError.ErrorCode.INVALID_REFRESH_TOKEN))
                        .build();
            } else {
                // The fourth DTO argument is Integer 1000 only when the server type is CLOUD; on
                // any other server type it is null.
                return Response.ok(new AuthTokensDto(
                        tokens.getAccessToken().getValue(), tokens.getAccessToken().getExpiryTime(),
                        tokens.getRefreshToken().getValue(),
                        (serverTypeService.getServerType() == ServerType.CLOUD) ? Integer.valueOf(1000) : null
                )).build();
            }
        });
    }
}
