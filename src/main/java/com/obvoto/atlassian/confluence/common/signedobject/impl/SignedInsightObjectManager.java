/*
 * Builds a SignedInsightObject from a workspace id and an object id, and has JwtService sign it
 * with the client key and shared secret from SecurityService. The signature binds a user plus the
 * window and session of the current Context. The manager keeps no state of its own, so the
 * singleton serves all requests.
 */
package com.obvoto.atlassian.confluence.common.signedobject.impl;

import com.obvoto.atlassian.common.server.security.service.SecurityService;
import com.obvoto.atlassian.confluence.common.model.signed.SignedInsightObject;
import com.obvoto.microapp.platform.common.context.Context;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.jwt.service.JwtService;

import java.nio.charset.StandardCharsets;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Signs Insight object references for the browser, like SignedIssueIdsManager: a token signed with
 * the plug-in's shared secret over workspace and object id, for the given user (or, when none is
 * given, the current user) and the window and session of the request.
 */
@Named
@Singleton
public class SignedInsightObjectManager {

    private final JwtService jwtService;

    private final SecurityService securityService;

    private final ContextHolder contextHolder;

    @Inject
    public SignedInsightObjectManager(JwtService jwtService, SecurityService securityService, ContextHolder contextHolder) {
        this.jwtService = jwtService;
        this.securityService = securityService;
        this.contextHolder = contextHolder;
    }

    /**
     * Must run on a thread whose ContextHolder holds a Context. The context is dereferenced for
     * window and session even when userId is given, so a missing one fails with
     * NullPointerException. The method returns the same instance it passed to signObject.
     */
    public SignedInsightObject create(String workspaceId, String objectId, String userId) {
        SignedInsightObject signedInsightObject = new SignedInsightObject();
        signedInsightObject.setWorkspaceId(workspaceId);
        signedInsightObject.setObjectId(objectId);
        Context<?> context = contextHolder.getContext();
        // The final null matches SignedIssueIdsManager.create, where it stands for no expiry.
        jwtService.signObject(userId == null ? context.getUserKey() : userId, context.getWindowId(),
                context.getSessionId(), signedInsightObject, securityService.getClientKey(),
                securityService.getSharedSecret().getBytes(StandardCharsets.UTF_8), null);
        return signedInsightObject;
    }
}
