/*
 * Returns one macro as JSON, located by page id, page version and macro id, and answers 404 when
 * MacroService finds none. Access is anonymous at the class level, and this class makes no
 * permission check of its own.
 */
package com.obvoto.atlassian.confluence.server.rest;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.confluence.api.model.content.MacroInstance;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.server.service.MacroService;
import com.obvoto.microapp.platform.common.security.PublicApi;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@AnonymousAllowed
@AnonymousSiteAccess
@PublicApi
@Named
@Singleton
@Transactional
@Path("content")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class ContentResource {

    private final MacroService macroService;

    @Inject
    public ContentResource(final MacroService macroService) {
        this.macroService = macroService;
    }

    @GET
    @Path("{id}/history/{version}/macro/id/{macroId}")
    public Response getMacro(@PathParam("id") final long pageId,
                             @PathParam("version") final int pageVersion,
                             @PathParam("macroId") final String macroId) {
        final MacroInstance macroInstance= macroService.getMacro(pageId, pageVersion, macroId);
        if (macroInstance == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        return Response.ok(macroInstance).build();
    }
}
