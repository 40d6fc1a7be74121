/*
 * Serves a JSON GET endpoint at tempo/structure that returns a list of StructureByTempo for the
 * caller, narrowed by an optional query parameter. The request is resolved through
 * ImpersonationRequestService to details, and the user id is taken from them. That id and the
 * search text go to TempoService, whose future is returned. Only the two injected services are
 * held, set in the constructor.
 */
package com.obvoto.atlassian.confluence.common.rest.v1;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.client.jira.model.StructureByTempo;
import com.obvoto.atlassian.confluence.common.service.ImpersonationRequestService;
import com.obvoto.atlassian.confluence.common.service.TempoService;

import java.util.List;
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

/** REST resource that provides Tempo plugin information. */
@AnonymousAllowed
@AnonymousSiteAccess
@Named
@Singleton
@Path("tempo")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class TempoResource {

  private final ImpersonationRequestService impersonationRequestService;
  private final TempoService tempoService;

  /**
   * Constructs resource with specified parameters.
   *
   * @param impersonationRequestService Service to get UIMP details of the request.
   * @param tempoService Service to get Tempo structures.
   */
  @Inject
  public TempoResource(
      ImpersonationRequestService impersonationRequestService, TempoService tempoService) {
    this.impersonationRequestService = impersonationRequestService;
    this.tempoService = tempoService;
  }

  @GET
  @Path("structure")
  public CompletableFuture<List<StructureByTempo>> getStructures(
      @Context HttpServletRequest httpServletRequest, @QueryParam("query") String searchQuery) {
    // Without the query parameter, searchQuery arrives as null. Missing details give a null user
    // id. Both values reach getStructures unchanged. A failed details future skips the lookup and
    // fails the returned future.
    return impersonationRequestService
        .getUIMPDetails(httpServletRequest)
        .thenApply(uimpDetails -> uimpDetails != null ? uimpDetails.getUserId() : null)
        .thenCompose(uimpUserId -> tempoService.getStructures(uimpUserId, searchQuery));
  }
}
