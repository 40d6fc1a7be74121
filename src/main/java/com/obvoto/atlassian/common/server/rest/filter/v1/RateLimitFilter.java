/*
 * Reports each request to the shared RateLimiter under the caller's user key, taken from
 * ContextParameterService, before the resource method runs.
 */
package com.obvoto.atlassian.common.server.rest.filter.v1;

import com.obvoto.atlassian.common.server.ratelimit.RateLimiter;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;

public class RateLimitFilter implements ResourceFilter, ContainerRequestFilter {
    private final ContextParameterService contextParameterService;
    private final RateLimiter rateLimiter;

    public RateLimitFilter(ContextParameterService contextParameterService, RateLimiter rateLimiter) {
        this.contextParameterService = contextParameterService;
        this.rateLimiter = rateLimiter;
    }

    @Override
    public ContainerRequest filter(ContainerRequest containerRequest) {
        // No return value is read and the request is passed on unchanged, so a refusal can only
        // take effect by tryRequest throwing.
        rateLimiter.tryRequest(contextParameterService.getUserKey());
        return containerRequest;
    }

    @Override
    public ContainerRequestFilter getRequestFilter() {
        return this;
    }

    @Override
    public ContainerResponseFilter getResponseFilter() {
        return null;
    }
}
