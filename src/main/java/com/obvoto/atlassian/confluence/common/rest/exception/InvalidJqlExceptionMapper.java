/*
 * Turns an InvalidJqlException thrown from a REST resource into a JSON error response that carries
 * both the exception message and the rejected query text, with the status taken from the
 * JqlRestError it builds.
 */
package com.obvoto.atlassian.confluence.common.rest.exception;

import com.obvoto.atlassian.confluence.common.exception.InvalidJqlException;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
@Named
@Singleton
public class InvalidJqlExceptionMapper implements ExceptionMapper<InvalidJqlException> {

    @Override
    public Response toResponse(InvalidJqlException exception) {
        // JqlRestError fixes the status at 400 and the type at JIRA, so the response status is
        // read back from it.
        final JqlRestError error = new JqlRestError(exception.getMessage(), exception.getJql());
        return Response.status(error.getStatusCode()).type(MediaType.APPLICATION_JSON_TYPE).entity(error).build();
    }
}
