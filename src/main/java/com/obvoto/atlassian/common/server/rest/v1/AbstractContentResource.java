/*
 * Base class for REST resources, holding a content renderer and user service given by subclass
 * constructors plus the current servlet request, which JAX-RS injects and two URL helpers read.
 */
package com.obvoto.atlassian.common.server.rest.v1;

import com.obvoto.atlassian.common.server.content.ContentRenderer;
import com.obvoto.atlassian.confluence.common.service.UserService;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

public abstract class AbstractContentResource {

    @Context
    protected HttpServletRequest httpServletRequest;

    protected final ContentRenderer contentRenderer;
    protected final UserService userService;

    public AbstractContentResource(ContentRenderer contentRenderer,
                                   UserService userService) {
        this.contentRenderer = contentRenderer;
        this.userService = userService;
    }

    protected String getContextPath() {
        return httpServletRequest.getContextPath();
    }

    protected String getServerUrl() {
        // Strips the request URI from the full request URL, which leaves only the scheme, host and
        // port.
        return httpServletRequest.getRequestURL().toString().replace(httpServletRequest.getRequestURI(), "");
    }

}
