/*
 * Publishes the context token from the content renderer as JSON under context/token to any caller,
 * anonymous ones included.
 */
package com.obvoto.atlassian.common.server.rest.v1;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.common.server.content.ContentRenderer;
import com.obvoto.microapp.platform.common.security.PublicApi;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

@Named
@Singleton
@AnonymousAllowed
@AnonymousSiteAccess
@PublicApi
@Path("context")
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
public class ContextResource {

    private final ContentRenderer contentRenderer;

    @Inject
    public ContextResource(final ContentRenderer contentRenderer) {
        this.contentRenderer = contentRenderer;
    }

    @GET
    @Path("token")
    @Produces(APPLICATION_JSON)
    public Response getContextToken() {
        // Each call asks the renderer for the token again; the resource keeps no state of its own
        // and only wraps the value in a 200 response.
        return Response.ok(contentRenderer.getContextToken()).build();
    }

}
