/*
 * Serves a JSON GET endpoint under jira/status that reports a JiraStatus for the caller. The
 * request goes to ImpersonationRequestService, which yields details asynchronously. The user id is
 * taken from those details and handed to JiraStatusService, whose future becomes the response.
 */
package com.obvoto.atlassian.confluence.common.rest.v1;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.model.JiraStatus;
import com.obvoto.atlassian.confluence.common.rest.annotation.JiraApi;
import com.obvoto.atlassian.confluence.common.service.ImpersonationRequestService;
import com.obvoto.atlassian.confluence.common.service.JiraStatusService;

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

/** REST resource that provides information about JIRA server status. */
@AnonymousAllowed
@AnonymousSiteAccess
@Named
@Singleton
@Path("jira/status")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class JiraStatusResource {

  private ImpersonationRequestService impersonationRequestService;
  private JiraStatusService jiraStatusService;

  /**
   * Constructs resource with specified parameters.
   *
   * @param impersonationRequestService Service to get UIMP details of the request.
   * @param jiraStatusService Service to get JIRA status.
   */
  @Inject
  public JiraStatusResource(
      ImpersonationRequestService impersonationRequestService, JiraStatusService jiraStatusService) {
    this.impersonationRequestService = impersonationRequestService;
    this.jiraStatusService = jiraStatusService;
  }

  /**
   * Returns a chain of futures instead of waiting on either service, so the method itself never
   * blocks.
   */
  @GET
  @JiraApi
  public CompletableFuture<JiraStatus> status(@Context HttpServletRequest request) {
    // Missing details become a null user id, so the status lookup still runs for such requests.
    // thenCompose flattens the service's own future instead of nesting it. A failed details future
    // skips both later stages and fails the returned future.
    return impersonationRequestService
        .getUIMPDetails(request)
        .thenApply(details -> details != null ? details.getUserId() : null)
        .thenCompose(userId -> jiraStatusService.getStatus(userId));
  }
}
