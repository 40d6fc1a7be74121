/*
 * Maps a RequestForbiddenException to a 403 JSON error, logging the message at error level first.
 */
package com.obvoto.atlassian.confluence.common.rest.exception;

import com.obvoto.atlassian.confluence.common.exception.RequestForbiddenException;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps {@link com.obvoto.atlassian.confluence.common.exception.RequestForbiddenException} exceptions to their HTTP equivalent.
 */
@Provider
@Named
@Singleton
public class RequestForbiddenExceptionMapper implements ExceptionMapper<RequestForbiddenException> {

    private static final Logger LOGGER = LoggerFactory.getLogger(RequestForbiddenExceptionMapper.class);

    @Override
    public Response toResponse(RequestForbiddenException exception) {
        // Only the message is logged, without the stack trace.
        LOGGER.error("Request forbidden: {}", exception.getMessage());
        // The type is passed as null instead of an ErrorType, so the JSON type field is empty. The
        // constructors that take only a status default it to UNKNOWN instead.
        final RestError error = new RestError(null, exception.getMessage(), Response.Status.FORBIDDEN.getStatusCode());
        return Response.status(error.getStatusCode()).type(MediaType.APPLICATION_JSON_TYPE).entity(error).build();
    }
}
