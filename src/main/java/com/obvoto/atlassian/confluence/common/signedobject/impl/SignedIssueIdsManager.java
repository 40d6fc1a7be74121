/*
 * Pairs create with validate around one rule: both give JwtService the same bindings. These are
 * the user from getUserId, the window and session of the current Context, and the client key with
 * its shared secret. A chunk signed for one user, window or session therefore fails validation
 * under any other. Callers must pass matching UIMPDetails to both calls, since impersonation
 * changes which user is bound.
 */
package com.obvoto.atlassian.confluence.common.signedobject.impl;

import com.obvoto.atlassian.common.server.security.service.SecurityService;
import com.obvoto.atlassian.confluence.common.model.signed.SignedIssueIds;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.microapp.platform.common.context.Context;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.jwt.JwtVerificationResult;
import com.obvoto.microapp.platform.common.jwt.service.JwtService;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Signs chunks of issue ids handed to the browser, and checks them when they come back. The
 * signature is a token signed with the plug-in's shared secret over the ids, for the impersonated
 * user (or, without impersonation, the current user) and the window and session of the request.
 */
@Named
@Singleton
public class SignedIssueIdsManager {

    private final JwtService jwtService;

    private final SecurityService securityService;

    private final ContextHolder contextHolder;

    @Inject
    public SignedIssueIdsManager(JwtService jwtService, SecurityService securityService, ContextHolder contextHolder) {
        this.jwtService = jwtService;
        this.securityService = securityService;
        this.contextHolder = contextHolder;
    }

    public SignedIssueIds create(List<String> issueIds, UIMPDetails uimpDetails) {
        SignedIssueIds signedIssueIds = new SignedIssueIds();
        // The list is kept by reference, not copied.
        signedIssueIds.setIssueIds(issueIds);
        Context<?> context = contextHolder.getContext();
        // No expiry: the ids stay valid for as long as the window and session they were made for.
        jwtService.signObject(getUserId(context, uimpDetails), context.getWindowId(), context.getSessionId(),
                signedIssueIds, securityService.getClientKey(),
                securityService.getSharedSecret().getBytes(StandardCharsets.UTF_8), null);
        return signedIssueIds;
    }

    /**
     * False when the ids, the user, the window or the session differ from those signed, or when
     * there is no signature.
     */
    public boolean validate(SignedIssueIds signedIssueIds, UIMPDetails uimpDetails) {
        Context<?> context = contextHolder.getContext();
        // Any result other than VALID maps to false, so callers cannot tell from the boolean which
        // binding failed.
        return jwtService.verifySignedObjectToken(getUserId(context, uimpDetails), context.getWindowId(),
                context.getSessionId(), signedIssueIds, securityService.getClientKey(),
                securityService.getSharedSecret().getBytes(StandardCharsets.UTF_8))
                .getResult() == JwtVerificationResult.VALID;
    }

    /**
     * Null uimpDetails means no impersonation and binds the context's user key; otherwise the
     * impersonated user's id is bound. Both create and validate go through here, so they agree on
     * the user. A thread with no Context fails with NullPointerException.
     */
    private String getUserId(Context<?> context, UIMPDetails uimpDetails) {
        return uimpDetails == null ? context.getUserKey() : uimpDetails.getUserId();
    }
}
