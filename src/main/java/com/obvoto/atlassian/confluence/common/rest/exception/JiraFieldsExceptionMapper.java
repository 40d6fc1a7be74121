/*
 * Maps a JiraFieldsException to a 400 JSON response whose RestError carries the exception message
 * and the UNKNOWN type.
 */
package com.obvoto.atlassian.confluence.common.rest.exception;

import com.obvoto.atlassian.confluence.common.exception.JiraFieldsException;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
@Named
@Singleton
public class JiraFieldsExceptionMapper implements ExceptionMapper<JiraFieldsException> {
    @Override
    public Response toResponse(JiraFieldsException exception) {
        // The status stored in the error is read back for the response, so the body and the HTTP
        // status always agree.
        RestError error = new RestError(RestError.ErrorType.UNKNOWN, exception.getMessage(), Response.Status.BAD_REQUEST.getStatusCode());
        return Response.status(error.getStatusCode()).type(MediaType.APPLICATION_JSON_TYPE).entity(error).build();
    }
}
