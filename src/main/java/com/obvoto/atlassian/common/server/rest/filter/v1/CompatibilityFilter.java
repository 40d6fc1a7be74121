/*
 * Rejects requests whose client UI version, sent in X-OSS-UI-Version, is lower than the version
 * required for the resource method, comparing both as semantic versions. The request side answers
 * 400 with a RestError of type OLD_UI_VERSION and the X-OSS-Required-UI-Version header. The
 * response side adds that same header to the responses it filters.
 */
package com.obvoto.atlassian.common.server.rest.filter.v1;

import com.obvoto.atlassian.confluence.common.rest.exception.RestError;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.semver4j.Semver;

public class CompatibilityFilter implements ResourceFilter, ContainerRequestFilter, ContainerResponseFilter {
    /**
     * Set once per resource method from the RequiredUIVersion annotation by the factory.
     */
    private String requiredVersion;

    private static final String HEADER_UI_VERSION = "X-OSS-UI-Version";
    private static final String HEADER_REQUIRED_VERSION = "X-OSS-Required-UI-Version";

    public CompatibilityFilter(String requiredVersion) {
        this.requiredVersion = requiredVersion;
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
        // Special case: allow "next" to bypass compatibility check
        if ("next".equals(requiredVersion)) {
            return containerRequest;
        }

        // A request without the header is let through, so only clients that state a version can be
        // refused.
        String clientVersion = containerRequest.getHeaderValue(HEADER_UI_VERSION);
        // Example: client 1.9.0 against required 1.10.0 compares minor 9 with 10, so the request
        // is refused, whereas a plain string comparison would rank 1.9.0 higher.
        if (clientVersion != null && isVersionLower(clientVersion, requiredVersion)) {
            Response response = Response.status(Response.Status.BAD_REQUEST)
                    .header(HEADER_REQUIRED_VERSION, requiredVersion)
                    .entity(new RestError(
                            RestError.ErrorType.OLD_UI_VERSION,
                            "Your UI version (" + clientVersion + ") is too old. Minimum required: " + requiredVersion,
                            Response.Status.BAD_REQUEST.getStatusCode()
                    ))
                    .build();
            throw new WebApplicationException(response);
        }
        return containerRequest;
    }

    @Override
    public ContainerResponse filter(ContainerRequest containerRequest, ContainerResponse containerResponse) {
        // Add the required version header to all responses
        if (requiredVersion != null) {
            // add appends, so a response that already carries this header ends up with a second
            // value.
            containerResponse.getHttpHeaders().add(HEADER_REQUIRED_VERSION, requiredVersion);
        }
        return containerResponse;
    }

    private boolean isVersionLower(String actual, String required) {
        try {
            Semver actualVer = new Semver(actual);
            Semver requiredVer = new Semver(required);
            return actualVer.isLowerThan(requiredVer);
        } catch (Exception e) {
            // In case of invalid semver, we allow the request
            return false;
        }
    }
}
