/*
 * REST endpoints for the app's front end. One returns the rendered HTML page for a macro type and
 * mode, one streams a bundled placeholder image for a macro type, and one stores image data for a
 * macro by id. Rendering and image lookup go through MacroTemplateService, and image storage goes
 * through MacroService. All three allow anonymous access at the class level and run inside an
 * Active Objects transaction.
 */
package com.obvoto.atlassian.confluence.server.rest;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.common.server.rest.filter.v2.BrowserSecurity;
import com.obvoto.atlassian.common.server.utils.CacheUtils;
import com.obvoto.atlassian.confluence.server.service.MacroService;
import com.obvoto.atlassian.confluence.server.service.MacroTemplateService;
import com.obvoto.microapp.platform.common.security.PublicApi;

import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@AnonymousAllowed
@AnonymousSiteAccess
@Named
@Singleton
@Transactional
@Path("app")
public class AppResource {

    private final MacroTemplateService macroTemplateService;
    private final MacroService macroService;

    @Inject
    public AppResource(final MacroTemplateService macroTemplateService,
                       final MacroService macroService) {
        this.macroTemplateService = macroTemplateService;
        this.macroService = macroService;
    }

    @BrowserSecurity
    @GET
    @Consumes(MediaType.TEXT_HTML)
    @Produces(MediaType.TEXT_HTML)
    public Response getApp(@QueryParam("type") final String type,
                           @QueryParam("mode") final String mode) {
        // The HTML is sent with no-cache headers, so the browser asks for a fresh render each time
        // instead of reusing an earlier page.
        final String html = macroTemplateService.render(type, mode);
        return Response.ok(html).cacheControl(CacheUtils.noCache()).build();
    }

    @PublicApi
    @GET
    @Path("placeholder")
    @Produces("application/octet-stream")
    public Response placeholder(@QueryParam("type") final String type) {
        // Both a missing type and a type with no mapped image are answered 400, not 404.
        if (type == null) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        final String placeholderImage = macroTemplateService.getPlaceholderImage(type);
        if (placeholderImage == null) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        // The service gives a file name, which is resolved under META-INF/resources/images on the
        // plugin's class loader. If no such resource exists, getResourceAsStream returns null and
        // the 200 response carries no body.
        final InputStream image = getClass().getClassLoader()
                .getResourceAsStream("META-INF/resources/images/" + placeholderImage);
        return Response.ok(image).build();
    }

    @PUT
    @Path("imageCache/{macroId}")
    @Consumes(MediaType.TEXT_PLAIN)
    public Response imageCache(@PathParam("macroId") final String macroId,
                               final String imageData) {
        // Always answers 204 once putImage returns; this method makes no check that the macro id
        // exists.
        macroService.putImage(macroId, imageData);
        return Response.noContent().build();
    }
}
