/*
 * Picks how UIMP details are produced for a request: with no "id" parameter a fresh
 * NonImpersonated handles it, otherwise the injected AbstractImpersonationService does.
 */
package com.obvoto.atlassian.confluence.common.service.impl;

import com.obvoto.atlassian.confluence.common.rest.context.NonImpersonated;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.ImpersonationRequestService;

import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;

@Named
@Singleton
public class ImpersonationRequestServiceImpl implements ImpersonationRequestService {

    /**
     * Field-injected rather than constructor-injected; volatile makes the injected reference
     * visible to all request threads.
     */
    @Inject
    private volatile AbstractImpersonationService impersonationService;

    @Override
    public CompletableFuture<UIMPDetails> getUIMPDetails(final HttpServletRequest request) {
        return getUIMPDetails(request, null);
    }

    @Override
    public CompletableFuture<UIMPDetails> getUIMPDetails(final HttpServletRequest request, final Object body) {
        // Any "id" parameter, even an empty one, selects the impersonation path.
        boolean nonImpersonated = request.getParameter("id") == null;
        if (nonImpersonated) {
            return new NonImpersonated().getUIMPDetails(body);
        } else {
            return impersonationService.getUIMPDetails(request, body);
        }
    }
}
