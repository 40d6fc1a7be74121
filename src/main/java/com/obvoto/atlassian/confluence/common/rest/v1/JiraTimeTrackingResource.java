/*
 * Serves a JSON GET endpoint at time-tracking/options that returns TimeTrackingOptions for the
 * caller. The request is first passed to ImpersonationRequestService, whose future yields details
 * carrying a user id. That id, or null, is given to TimeTrackingService, and its future is
 * returned as the response. The resource keeps only the two injected services, set once in the
 * constructor.
 */
package com.obvoto.atlassian.confluence.common.rest.v1;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.client.jira.model.TimeTrackingOptions;
import com.obvoto.atlassian.confluence.common.service.ImpersonationRequestService;
import com.obvoto.atlassian.confluence.common.service.TimeTrackingService;

import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

/** REST resource that provides JIRA time tracking options. */
@AnonymousAllowed
@AnonymousSiteAccess
@Named
@Singleton
@Path("time-tracking")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class JiraTimeTrackingResource {

  private final ImpersonationRequestService impersonationRequestService;
  private final TimeTrackingService timeTrackingService;

  /**
   * Constructs resource with specified parameters.
   *
   * @param impersonationRequestService Service to get UIMP details of the request.
   * @param timeTrackingService Service to get JIRA timetracking options from.
   */
  @Inject
  public JiraTimeTrackingResource(
      ImpersonationRequestService impersonationRequestService,
      TimeTrackingService timeTrackingService) {
    this.impersonationRequestService = impersonationRequestService;
    this.timeTrackingService = timeTrackingService;
  }

  @Path("options")
  @GET
  public CompletableFuture<TimeTrackingOptions> getTimeTrackingOptions(
      @Context HttpServletRequest httpServletRequest) {
    // The null check and user id lookup sit inside the thenCompose lambda rather than in a
    // separate stage. Null details therefore call getOptions with a null user id. If the details
    // future fails, getOptions is never called and the returned future fails with the same cause.
    return impersonationRequestService
        .getUIMPDetails(httpServletRequest)
        .thenCompose(
            uimpDetails ->
                timeTrackingService.getOptions(uimpDetails != null ? uimpDetails.getUserId() : null));
  }
}
