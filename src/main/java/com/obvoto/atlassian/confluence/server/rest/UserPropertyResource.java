/*
 * Reads and writes user properties for an account id given as a query parameter. The endpoints
 * list the property keys, fetch one property, or set one from the raw request body. Every endpoint
 * rejects a null or empty accountId with 400 before calling UserPropertyService. A missing
 * property gives 404, and a successful write gives 204 with no body.
 */
package com.obvoto.atlassian.confluence.server.rest;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.server.model.UserPropertyDto;
import com.obvoto.atlassian.confluence.server.service.UserPropertyService;

import java.util.List;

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

import org.apache.commons.lang3.StringUtils;

@AnonymousAllowed
@AnonymousSiteAccess
@Named
@Singleton
@Transactional
@Path("user/property")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class UserPropertyResource {

    private final UserPropertyService userPropertyService;

    @Inject
    public UserPropertyResource(final UserPropertyService userPropertyService) {
        this.userPropertyService = userPropertyService;
    }

    @GET
    public Response getUserPropertyKeys(@QueryParam("accountId") final String accountId) {
        if (StringUtils.isEmpty(accountId)) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        // The returned key list is serialized as a JSON array in the 200 response.
        final List<String> values = userPropertyService.getUserPropertyKeys(accountId);
        return Response.ok(values).build();
    }

    @GET
    @Path("{propertyKey}")
    public Response getUserProperty(@PathParam("propertyKey") final String propertyKey,
                                    @QueryParam("accountId") final String accountId) {
        // StringUtils.isEmpty treats null and an empty string alike, so a blank value such as a
        // single space passes this check.
        if (StringUtils.isEmpty(accountId)) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        final UserPropertyDto value = userPropertyService.getUserProperty(accountId, propertyKey);
        if (value == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        return Response.ok(value).build();
    }

    @PUT
    @Path("{propertyKey}")
    public Response setUserProperty(@PathParam("propertyKey") final String propertyKey,
                                    @QueryParam("accountId") final String accountId,
                                    final String value) {
        if (StringUtils.isEmpty(accountId)) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        userPropertyService.setProperty(accountId, propertyKey, value);
        return Response.noContent().build();
    }
}
