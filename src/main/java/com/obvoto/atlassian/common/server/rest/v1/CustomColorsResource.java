/*
 * Serves the list of custom colors over REST. The GET is open to anonymous users and the POST is
 * limited to the admin role; each call forwards to the custom colors service and returns its
 * result as JSON with status 200.
 */
package com.obvoto.atlassian.common.server.rest.v1;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.dto.CustomColorDto;
import com.obvoto.atlassian.confluence.common.rest.annotation.AllowedRole;
import com.obvoto.atlassian.confluence.common.rest.annotation.Role;
import com.obvoto.atlassian.confluence.common.service.CustomColorsService;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

@Named
@Singleton
@Path("colors")
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
public class CustomColorsResource {

    private final CustomColorsService customColorsService;

    @Inject
    public CustomColorsResource(final CustomColorsService customColorsService) {
        this.customColorsService = customColorsService;
    }

    @AnonymousAllowed
    @AnonymousSiteAccess
    @GET
    public Response getCustomColors() {
        // The loaded value is returned unchanged; no filtering by user happens here.
        return Response.ok(customColorsService.loadCustomColors()).build();
    }

    @POST
    @AllowedRole(Role.ADMIN)
    public Response saveCustomColors(final List<CustomColorDto> customColorDtos) {
        // The whole list from the body goes to the service in one call, and what the service
        // returns, not the input, is sent back.
        return Response.ok(customColorsService.saveCustomColors(customColorDtos)).build();
    }

}
