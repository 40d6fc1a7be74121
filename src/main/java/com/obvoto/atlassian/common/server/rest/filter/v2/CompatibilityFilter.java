/*
 * Acts as both a request and a response filter for one resource method. On requests it compares
 * the client's X-OSS-UI-Version header with the required version and answers 400 with a RestError
 * when the client is older. On responses it adds the required version as a header, so clients
 * learn the minimum either way.
 */
package com.obvoto.atlassian.common.server.rest.filter.v2;

import com.obvoto.atlassian.confluence.common.rest.exception.RestError;

import java.io.IOException;

import javax.annotation.Priority;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.Response;

import org.semver4j.Semver;

@Priority(1000)
public class CompatibilityFilter implements ContainerRequestFilter, ContainerResponseFilter {
    private String requiredVersion;

    private static final String HEADER_UI_VERSION = "X-OSS-UI-Version";
    private static final String HEADER_REQUIRED_VERSION = "X-OSS-Required-UI-Version";

    public CompatibilityFilter(String version) {
        this.requiredVersion = version;
    }

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        // The required version "next" skips the request check entirely and is never parsed as a
        // version.
        if ("next".equals(requiredVersion)) {
            return;
        }

        String clientVersion = requestContext.getHeaderString(HEADER_UI_VERSION);

        // A missing header passes. Example: header 1.2.0 against required 1.3.0 is lower, so the
        // request is rejected, while 1.3.0 or 2.0.0 passes.
        if (clientVersion != null && isVersionLower(clientVersion, requiredVersion)) {
            requestContext.abortWith(Response.status(Response.Status.BAD_REQUEST)
                    .header(HEADER_REQUIRED_VERSION, this.requiredVersion)
                    .entity(new RestError(RestError.ErrorType.OLD_UI_VERSION, "Your UI version (" + clientVersion + ") is too old. Minimum required: " + this.requiredVersion, Response.Status.BAD_REQUEST.getStatusCode()))
                    .build());
        }
    }

    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {
        if (this.requiredVersion != null) {
            responseContext.getHeaders().add(HEADER_REQUIRED_VERSION,
                    this.requiredVersion.toString());
        }
    }

    private boolean isVersionLower(String actual, String required) {
        try {
            Semver actualVer = new Semver(actual);
            Semver requiredVer = new Semver(required);
            return actualVer.isLowerThan(requiredVer);
        } catch (Exception e) {
            return false;
        }
    }
}
