/*
 * Adds a fixed set of browser security response headers to every response of the resources it is
 * registered for, and keeps any value already present under the same header name.
 */
package com.obvoto.atlassian.common.server.rest.filter.v2;

import java.io.IOException;

import javax.annotation.Priority;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.MultivaluedMap;

/**
 * JAX-RS runs response filters in descending priority order, so this one runs before response
 * filters with lower values.
 */
@Priority(3000)
public class BrowserSecurityFilter implements ContainerResponseFilter {
  public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {
    addHeaderIfNotExist(responseContext.getHeaders(), "Referrer-Policy", "strict-origin");
    // max-age is in seconds: 3650 days × 86400 seconds = 315360000, about ten years.
    addHeaderIfNotExist(responseContext.getHeaders(), "Strict-Transport-Security", "max-age=315360000; includeSubDomains; preload");
    addHeaderIfNotExist(responseContext.getHeaders(), "X-XSS-Protection", "1;mode=block");
    addHeaderIfNotExist(responseContext.getHeaders(), "X-Content-Type-Options", "nosniff");
    addHeaderIfNotExist(responseContext.getHeaders(), "X-Frame-Options", "SAMEORIGIN");
    addHeaderIfNotExist(responseContext.getHeaders(), "Content-Security-Policy", "frame-ancestors 'self'");
  }

  private void addHeaderIfNotExist(MultivaluedMap<String, Object> headers, String headerName, String headerValue) {
    // Checking first keeps a value set by the resource or by an earlier filter rather than adding
    // a second value under the same name.
    if (!headers.containsKey(headerName)) {
      headers.add(headerName, headerValue);
    }
  }
}
