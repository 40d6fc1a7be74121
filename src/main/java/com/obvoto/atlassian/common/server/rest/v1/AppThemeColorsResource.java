/*
 * Exposes the app's theme colors over REST as JSON. Anyone, anonymous users included, may read
 * them, while only the admin role may replace them; both calls hand straight to the theme colors
 * service and wrap its result in a 200 response.
 */
package com.obvoto.atlassian.common.server.rest.v1;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.rest.annotation.AllowedRole;
import com.obvoto.atlassian.confluence.common.rest.annotation.Role;
import com.obvoto.atlassian.confluence.common.service.AppThemeColorsService;

import java.util.Map;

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
@Path("app-theme-colors")
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
public class AppThemeColorsResource {

    private final AppThemeColorsService appThemeColorsService;

    @Inject
    public AppThemeColorsResource(final AppThemeColorsService appThemeColorsService) {
        this.appThemeColorsService = appThemeColorsService;
    }

    @AnonymousAllowed
    @AnonymousSiteAccess
    @GET
    public Response getAppThemeColors() {
        // Returns whatever the service loads, unchanged, with status 200.
        return Response.ok(appThemeColorsService.loadAppThemeColors()).build();
    }

    /**
     * The JSON body is read as a flat string-to-string map and passed as is to the service, and
     * the service's return value becomes the response body.
     */
    @POST
    @AllowedRole(Role.ADMIN)
    public Response saveAppThemeColors(final Map<String, String> customColorDtos) {
        return Response.ok(appThemeColorsService.saveAppThemeColors(customColorDtos)).build();
    }

}
