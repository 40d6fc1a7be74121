package com.obvoto.atlassian.confluence.common.rest.v1;

import com.atlassian.confluence.api.service.accessmode.ReadOnlyAccessAllowed;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.model.support.SupportRequest;
import com.obvoto.atlassian.confluence.common.rest.annotation.JiraApi;
import com.obvoto.atlassian.confluence.common.service.SupportService;
import com.obvoto.atlassian.confluence.common.service.UserService;

import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/** REST resource for support requests and the current user. */
@AnonymousAllowed
@AnonymousSiteAccess
@Named
@Singleton
@Path("support")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class SupportResource {

  private final SupportService supportService;
  private final UserService userService;

  /**
   * Constructs resource with specified parameters.
   *
   * @param supportService Service to send support requests.
   * @param userService Service to get current user from.
   */
  @Inject
  public SupportResource(SupportService supportService, UserService userService) {
    this.supportService = supportService;
    this.userService = userService;
  }

  /**
   * Creates support ticket.
   *
   * @param supportRequest Object representing support ticket.
   * @return Object representing support ticket.
   */
  @ReadOnlyAccessAllowed
  @POST
  @JiraApi
  public CompletableFuture<Response> getSupport(SupportRequest supportRequest) {
    // The second argument to sendRequest is always null here. The service's result becomes the
    // body of a 200 response once its future completes. A failed future is not turned into a
    // status here, so the failure reaches the REST layer unchanged.
    return supportService
        .sendRequest(supportRequest, null)
        .thenApply(response -> Response.ok(response).build());
  }

  /**
   * Gets current user.
   *
   * @return Current user.
   */
  @ReadOnlyAccessAllowed
  @GET
  @JiraApi
  @Path("myself")
  public CompletableFuture<Response> getCurrentUser() {
    // Takes nothing from the request. Whatever user the service returns is wrapped as a 200
    // response. ReadOnlyAccessAllowed lets this call, and the POST above, run while the site is in
    // read-only mode.
    return userService.getCurrentUser().thenApply(user -> Response.ok(user).build());
  }
}
