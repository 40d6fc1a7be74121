/*
 * Answers with an HTML value looked up by issue key and custom field id. It is open to anonymous
 * callers but gated by the external data service's own check of the request. Accepted requests
 * pass through an async chain: impersonation details come from the request, their user id is
 * taken, and the external data service fetches the value for that user.
 */
package com.obvoto.atlassian.common.server.rest.v1;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.service.ExternalDataService;
import com.obvoto.atlassian.confluence.common.service.ImpersonationRequestService;
import com.obvoto.microapp.platform.common.security.PublicApi;

import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

@AnonymousAllowed
@AnonymousSiteAccess
@Named
@Singleton
@Path("external-data/elements-connect")
@Consumes(APPLICATION_JSON)
public class ExternalDataElementsConnectResource {

    private final ExternalDataService externalDataService;
    private final ImpersonationRequestService impersonationRequestService;

    @Inject
    public ExternalDataElementsConnectResource(final ExternalDataService externalDataService,
                                               final ImpersonationRequestService impersonationRequestService) {
        this.externalDataService = externalDataService;
        this.impersonationRequestService = impersonationRequestService;
    }

    @PublicApi
    @GET
    @Produces(MediaType.TEXT_HTML)
    public CompletableFuture<Response> getConnectElementValue(@QueryParam("issueKey") final String issueKey,
                                                              @QueryParam("customFieldId") final String customFieldId,
                                                              @Context final HttpServletRequest request
    ) {
        final boolean valid = externalDataService.validateRequest(request);

        // Validation runs synchronously before any async work, so a failed check returns an
        // already completed future with 403 and no impersonation lookup happens.
        if (!valid) {
            return CompletableFuture.completedFuture(Response.status(Response.Status.FORBIDDEN).build());
        }

        // When no impersonation details are found the user id is null and the lookup still runs
        // with it; a failure in either stage completes the returned future exceptionally rather
        // than producing a response here.
        return impersonationRequestService.getUIMPDetails(request)
                .thenApply(details -> details == null ? null : details.getUserId())
                .thenCompose(userId -> externalDataService.getElementsConnect(issueKey, customFieldId, userId))
                .thenApply(value -> Response.ok(value).build());
    }

}
