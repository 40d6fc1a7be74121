/*
 * Rejects requests from unauthenticated callers before the resource method runs, by asking
 * OssAuthenticationService and throwing AuthenticationRequiredException when the answer is no. It
 * also registers itself as a response filter, but that side returns the response unchanged. The
 * factory shares one instance across all protected methods, and the instance holds only the
 * service reference.
 */
package com.obvoto.atlassian.common.server.rest.filter.v1;

import com.atlassian.plugins.rest.common.security.AuthenticationRequiredException;
import com.obvoto.microapp.platform.common.security.service.impl.OssAuthenticationService;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;

public class AuthenticationFilter implements ResourceFilter, ContainerRequestFilter, ContainerResponseFilter {
    private final OssAuthenticationService ossAuthenticationService;

    public AuthenticationFilter(OssAuthenticationService ossAuthenticationService) {
        this.ossAuthenticationService = ossAuthenticationService;
    }

    @Override
    public ContainerRequestFilter getRequestFilter() {
        return this;
    }

    @Override
    public ContainerResponseFilter getResponseFilter() {
        return this;
    }

    @Override
    public ContainerRequest filter(ContainerRequest containerRequest) {
        // The service is asked on every request; this filter caches nothing.
        if (!ossAuthenticationService.isAuthenticated()) {
            throw new AuthenticationRequiredException();
        }
        return containerRequest;
    }

    @Override
    public ContainerResponse filter(
            ContainerRequest containerRequest, ContainerResponse containerResponse
    ) {
        return containerResponse;
    }
}
