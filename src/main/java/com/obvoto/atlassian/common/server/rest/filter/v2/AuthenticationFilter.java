/*
 * On each request, asks OssAuthenticationService whether the caller is authenticated. If not, it
 * aborts with a 401 carrying a small JSON body; authenticated requests pass on unchanged.
 */
package com.obvoto.atlassian.common.server.rest.filter.v2;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obvoto.microapp.platform.common.security.service.impl.OssAuthenticationService;

import java.io.IOException;

import javax.annotation.Priority;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Response;

/**
 * Request filters run in ascending order, so this runs before authorization (2000) and rate
 * limiting (3000).
 */
@Priority(Priorities.AUTHENTICATION)
public class AuthenticationFilter implements ContainerRequestFilter {

    private final OssAuthenticationService ossAuthenticationService;

    public AuthenticationFilter(OssAuthenticationService ossAuthenticationService) {
        this.ossAuthenticationService = ossAuthenticationService;
    }

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        // Aborting here stops the remaining request filters and the resource method. The
        // authorization and rate-limit filters therefore never see an unauthenticated request.
        if (!ossAuthenticationService.isAuthenticated()) {
            writeUnauthorizedResponse(requestContext);
        }
    }

    private void writeUnauthorizedResponse(ContainerRequestContext containerRequestContext) {
        // The body text is {"status":401,"message":"Unauthorized"}, the same shape as the 404 body
        // in AllowedFeatureFilter.
        JsonObject error = new JsonObject();
        error.add("status", new JsonPrimitive(401));
        error.add("message", new JsonPrimitive("Unauthorized"));

        containerRequestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED)
                .header("Content-Type", "application/json")
                .entity(error.toString())
                .build()
        );
    }

}
