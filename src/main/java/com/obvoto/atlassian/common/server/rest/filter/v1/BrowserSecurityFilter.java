/*
 * Adds a fixed set of browser security headers to each response of the methods it is attached to,
 * without overriding headers the resource already set. It has only a response side, so requests
 * are not inspected.
 */
package com.obvoto.atlassian.common.server.rest.filter.v1;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;

import javax.ws.rs.core.MultivaluedMap;

public class BrowserSecurityFilter implements ResourceFilter, ContainerResponseFilter {

    @Override
    public ContainerRequestFilter getRequestFilter() {
        return null;
    }

    @Override
    public ContainerResponseFilter getResponseFilter() {
        return this;
    }

    @Override
    public ContainerResponse filter(ContainerRequest request, ContainerResponse response) {
        addHeaderIfNotExist(response.getHttpHeaders(), "Referrer-Policy", "strict-origin");
        // max-age is in seconds, so 315360000 is 3650 days.
        addHeaderIfNotExist(response.getHttpHeaders(), "Strict-Transport-Security", "max-age=315360000; includeSubDomains; preload");
        addHeaderIfNotExist(response.getHttpHeaders(), "X-XSS-Protection", "1;mode=block");
        addHeaderIfNotExist(response.getHttpHeaders(), "X-Content-Type-Options", "nosniff");
        addHeaderIfNotExist(response.getHttpHeaders(), "X-Frame-Options", "SAMEORIGIN");
        addHeaderIfNotExist(response.getHttpHeaders(), "Content-Security-Policy", "frame-ancestors 'self'");
        return response;
    }

    /**
     * Only the header name is checked, so a resource that sets e.g. X-Frame-Options to DENY keeps
     * DENY, and the filter never adds a second value.
     */
    private void addHeaderIfNotExist(MultivaluedMap<String, Object> headers, String header, String value) {
        if (!headers.containsKey(header)) {
            headers.add(header, value);
        }
    }
}
