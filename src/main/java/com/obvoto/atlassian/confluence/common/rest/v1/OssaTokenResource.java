/*
 * Keeps a JSON GET endpoint at ossa-token that answers every request with 401 Unauthorized,
 * holding no state and calling no services.
 */
package com.obvoto.atlassian.confluence.common.rest.v1;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * REST resource for the OSSA token endpoint.
 *
 * @deprecated Always answers with an unauthorized status.
 */
@Deprecated
@AnonymousAllowed
@AnonymousSiteAccess
@Named
@Singleton
@Path("ossa-token")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class OssaTokenResource {

  @GET
  public Response get() {
    // No entity is attached, so callers see only the status code.
    return Response.status(Status.UNAUTHORIZED).build();
  }
}
