/*
 * Turns a NotAllowedException into a 403 JSON RestError of type UNKNOWN.
 */
package com.obvoto.atlassian.confluence.common.rest.exception;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Maps {@link NotAllowedException} to Http 403 {@link RestError}.
 */
@Provider
@Named
@Singleton
public class NotAllowedExceptionMapper implements ExceptionMapper<NotAllowedException> {

    @Override
    public Response toResponse(NotAllowedException exception) {
        // NotAllowedException has only the default constructor, so for a direct instance the
        // message, and with it the JSON message field, is null.
        RestError error = new RestError(Response.Status.FORBIDDEN, exception.getMessage());
        return Response.status(error.getStatusCode()).type(MediaType.APPLICATION_JSON_TYPE).entity(error).build();
    }
}
