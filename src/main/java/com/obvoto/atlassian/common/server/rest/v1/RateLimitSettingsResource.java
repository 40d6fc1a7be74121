/*
 * Reads and saves rate limit settings over REST. Saving is limited to the admin role and checks
 * the body before handing it, with the apply flag, to the rate limit settings service, whose
 * result becomes the response.
 */
package com.obvoto.atlassian.common.server.rest.v1;

import com.obvoto.atlassian.common.server.model.RateLimitSettingsDto;
import com.obvoto.atlassian.common.server.service.RateLimitSettingsService;
import com.obvoto.atlassian.confluence.common.rest.annotation.AllowedRole;
import com.obvoto.atlassian.confluence.common.rest.annotation.Role;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

@Named
@Singleton
@Path("settings/rate-limit")
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
public class RateLimitSettingsResource {

    private final RateLimitSettingsService rateLimitSettingsService;

    @Inject
    public RateLimitSettingsResource(final RateLimitSettingsService rateLimitSettingsService) {
        this.rateLimitSettingsService = rateLimitSettingsService;
    }

    /**
     * Has no role annotation, unlike saving.
     */
    @GET
    public Response getSettings() {
        return Response.ok(rateLimitSettingsService.getSettings()).build();
    }

    /**
     * apply is a primitive boolean, so leaving the query parameter out sends false.
     */
    @POST
    @AllowedRole(Role.ADMIN)
    public Response saveSettings(
            @QueryParam("apply") final boolean apply,
            final RateLimitSettingsDto settings
    ) {
        // A missing body or a missing time unit yields 400.
        if (settings == null) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        if (settings.getRateLimitTimeUnit() == null) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        // Refill rate, refill time and capacity must each be above zero; for example, capacity 0
        // with refill rate 5 and refill time 1 is rejected with 400 before the service is called.
        if (
                settings.getRateLimitRefillRate() <= 0
                        || settings.getRateLimitRefillTime() <= 0
                        || settings.getRateLimitCapacity() <= 0
        ) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        return Response.ok(rateLimitSettingsService.saveSettings(settings, apply)).build();
    }

}
