/*
 * Endpoints for reading and saving a macro's user-impersonation settings. The view GET takes page
 * id, version and macro id from the connect context service instead of from the request. The
 * editor-only endpoints take a request body or a user id. Each endpoint builds a CompletableFuture
 * chain on UserImpersonationService, and a found result passes through decorateDto before it is
 * returned. AsyncUtils.runSynchronously blocks on the chain so that JAX-RS receives a plain value.
 * A null result maps to 403 for the lookups and to 400 for a save.
 */
package com.obvoto.atlassian.confluence.server.rest;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.dto.UserImpersonationDto;
import com.obvoto.atlassian.confluence.common.model.UserImpersonationRequest;
import com.obvoto.atlassian.confluence.common.rest.annotation.AllowedRole;
import com.obvoto.atlassian.confluence.common.rest.annotation.Role;
import com.obvoto.atlassian.confluence.common.service.ConfluenceConnectContextParameterService;
import com.obvoto.atlassian.confluence.common.service.UserImpersonationService;
import com.obvoto.microapp.platform.common.async.AsyncUtils;

import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@AnonymousAllowed
@AnonymousSiteAccess
@Named
@Singleton
@Transactional
@Path("macro/user-impersonation")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class UserImpersonationResource {

    private final UserImpersonationService userImpersonationService;
    private final AsyncUtils asyncUtils;
    private final ConfluenceConnectContextParameterService confluenceConnectContextParameterService;

    @Inject
    public UserImpersonationResource(final UserImpersonationService userImpersonationService,
                                     final AsyncUtils asyncUtils,
                                     final ConfluenceConnectContextParameterService confluenceConnectContextParameterService) {
        this.userImpersonationService = userImpersonationService;
        this.asyncUtils = asyncUtils;
        this.confluenceConnectContextParameterService = confluenceConnectContextParameterService;
    }

    @GET
    public Response getUserImpersonation() {
        // The three values come from the request context and are passed to the service here
        // without any null check.
        final Long pageId = confluenceConnectContextParameterService.getPageId();
        final Integer pageVersion = confluenceConnectContextParameterService.getPageVersion();
        final String macroId = confluenceConnectContextParameterService.getMacroId();

        return asyncUtils.runSynchronously(userImpersonationService
                .getUserImpersonationForView(pageId, pageVersion, macroId)
                .thenCompose(userImpersonationDetails -> {
                    // A view is refused with 403 both when no details object comes back and when
                    // the details hold no impersonation.
                    final UserImpersonationDto userImpersonation = userImpersonationDetails != null ?
                            userImpersonationDetails.getUserImpersonation() : null;
                    if (userImpersonation == null) {
                        return CompletableFuture.completedFuture(Response.status(Response.Status.FORBIDDEN).build());
                    }
                    return userImpersonationService
                            .decorateDto(userImpersonation)
                            .thenApply(userImpersonationDto -> Response.ok(userImpersonationDto).build());
                }));
    }

    @AllowedRole(Role.EDITOR)
    @GET
    @Path("status")
    public UserImpersonationDto getStatus(@QueryParam("userId") final String userId) {
        return asyncUtils.runSynchronously(
                userImpersonationService
                        .isConfiguredImpersonatedUser(userId)
                        .thenApply(isConfiguredImpersonatedUser -> {
                            final UserImpersonationDto userImpersonation = new UserImpersonationDto();
                            userImpersonation.setConfiguredImpersonatedUser(isConfiguredImpersonatedUser);
                            return userImpersonation;
                        }));
    }

    /**
     * Has the same Java name as the view GET but is bound to POST. Here the request body, not the
     * connect context, drives the lookup.
     */
    @AllowedRole(Role.EDITOR)
    @POST
    public Response getUserImpersonation(final UserImpersonationRequest request) {
        return asyncUtils.runSynchronously(userImpersonationService
                .getUserImpersonation(request)
                .thenCompose(userImpersonation -> {
                    if (userImpersonation == null) {
                        return CompletableFuture.completedFuture(Response.status(Response.Status.FORBIDDEN).build());
                    }
                    return userImpersonationService
                            .decorateDto(userImpersonation)
                            .thenApply(userImpersonationDto -> Response.ok(userImpersonationDto).build());
                }));
    }

    @AllowedRole(Role.EDITOR)
    @PUT
    public Response saveUserImpersonation(final UserImpersonationDto request) {
        return asyncUtils.runSynchronously(userImpersonationService
                .saveUserImpersonation(request)
                .thenCompose(userImpersonation -> {
                    // A null save result is treated as bad input and answered 400, unlike the 403
                    // returned by the two lookups.
                    if (userImpersonation == null) {
                        return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
                    }
                    return userImpersonationService
                            .decorateDto(userImpersonation)
                            .thenApply(userImpersonationDto -> Response.ok(userImpersonationDto).build());
                }));
    }
}
