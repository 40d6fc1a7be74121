/*
 * A request filter that passes the current user's key from ContextParameterService to
 * RateLimiter.tryRequest. At priority 3000 it runs after the authentication (1000) and
 * authorization (2000) request filters.
 */
package com.obvoto.atlassian.common.server.rest.filter.v2;

import com.obvoto.atlassian.common.server.ratelimit.RateLimiter;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;

import java.io.IOException;

import javax.annotation.Priority;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;

@Priority(3000)
public class RateLimitFilter implements ContainerRequestFilter {

    private final ContextParameterService contextParameterService;
    private final RateLimiter rateLimiter;

    public RateLimitFilter(ContextParameterService contextParameterService, RateLimiter rateLimiter) {
        this.contextParameterService = contextParameterService;
        this.rateLimiter = rateLimiter;
    }

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        // The return value is ignored and this filter never calls abortWith itself, so any refusal
        // has to come from within tryRequest.
        rateLimiter.tryRequest(contextParameterService.getUserKey());
    }

}
