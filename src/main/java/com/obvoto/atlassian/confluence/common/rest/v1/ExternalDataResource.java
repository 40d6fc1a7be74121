/*
 * Serves three lookups for external callers: an icon fetched from a Base64-encoded URL, a user by
 * account id, and a version by numeric id. Each handler validates the servlet request through the
 * external data service and answers 403 without further work when the check fails. The icon and
 * user lookups turn a null result into 404, while version results are always wrapped in 200.
 * Services arrive by constructor injection into final fields.
 */
package com.obvoto.atlassian.confluence.common.rest.v1;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.service.ExternalDataService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.microapp.platform.common.security.PublicApi;

import java.util.Base64;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.transaction.Transactional;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@AnonymousAllowed
@AnonymousSiteAccess
@Named
@Singleton
@Transactional
@Path("external-data")
@Consumes(MediaType.APPLICATION_JSON)
public class ExternalDataResource {

    private final ExternalDataService externalDataService;
    private final UserService userService;

    @Inject
    public ExternalDataResource(ExternalDataService externalDataService, UserService userService) {
        this.externalDataService = externalDataService;
        this.userService = userService;
    }

    @PublicApi
    @GET
    @Path("/icon")
    public CompletableFuture<Response> externalIconData(@QueryParam("url") String url, @Context HttpServletRequest request) {

        // This endpoint uses the overload with a false flag; the user and version endpoints call
        // the single-argument form.
        boolean valid = externalDataService.validateRequest(request, false);

        if (!valid) {
            return CompletableFuture.completedFuture(Response.status(Response.Status.FORBIDDEN).build());
        }

        // The url query parameter is Base64-encoded with the basic alphabet, and malformed input
        // makes the decoder throw IllegalArgumentException.
        String decodedUrl = new String(Base64.getDecoder().decode(url));

        // The icon is streamed from its input stream with the icon's own content type rather than
        // JSON; neither this method nor the class declares @Produces.
        return externalDataService.getIcon(decodedUrl)
                .thenApply(icon -> icon == null ?
                        Response.status(Response.Status.NOT_FOUND).build() :
                        Response.ok(icon.getInputStream(), icon.getContentType()).build());
    }

    @PublicApi
    @GET
    @Path("/user")
    @Produces(MediaType.APPLICATION_JSON)
    public CompletableFuture<Response> getUser(@QueryParam("accountId") String accountId, @Context HttpServletRequest request) {

        boolean valid = externalDataService.validateRequest(request);

        if (!valid) {
            return CompletableFuture.completedFuture(Response.status(Response.Status.FORBIDDEN).build());
        }

        // A null user from the service becomes 404 instead of a 200 with an empty body.
        return userService.getUser(accountId)
                .thenApply(user -> user == null ?
                        Response.status(Response.Status.NOT_FOUND).build() :
                        Response.ok(user).build());
    }

    @PublicApi
    @GET
    @Path("version/{versionId}")
    @Produces(MediaType.APPLICATION_JSON)
    public CompletableFuture<Response> getVersion(@PathParam("versionId") long versionId, @Context HttpServletRequest request) {

        boolean valid = externalDataService.validateRequest(request);

        if (!valid) {
            return CompletableFuture.completedFuture(Response.status(Response.Status.FORBIDDEN).build());
        }

        // The version is wrapped in 200 whatever the service returns; there is no null-to-404
        // mapping here.
        return externalDataService.getVersion(versionId)
                .thenApply(version -> Response.ok(version).build());
    }
}
