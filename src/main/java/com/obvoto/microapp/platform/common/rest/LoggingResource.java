/*
 * Exposes a POST endpoint at /logging that takes a JSON error message from any caller, anonymous
 * ones included and also in read-only mode. It writes the message to the server log at error
 * level.
 */
package com.obvoto.microapp.platform.common.rest;

import com.atlassian.confluence.api.service.accessmode.ReadOnlyAccessAllowed;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.microapp.platform.common.model.logging.ErrorMessage;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AnonymousAllowed
@AnonymousSiteAccess
@Named
@Singleton
@Path("/logging")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class LoggingResource
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LoggingResource.class);

    @POST
    @ReadOnlyAccessAllowed
    public Response log(final ErrorMessage e)
    {
        // A missing body is accepted and nothing is logged; the reply is 204 No Content either
        // way.
        if (e != null)
        {
            LOGGER.error(e.getMessage());
        }
        return Response.noContent().build();
    }
}
