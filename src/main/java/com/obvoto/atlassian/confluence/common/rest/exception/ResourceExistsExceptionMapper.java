/*
 * Maps a CustomChartsResourceExistsDatabaseException to a 409 Conflict JSON error, logging its
 * message first.
 */
package com.obvoto.atlassian.confluence.common.rest.exception;

import com.obvoto.atlassian.confluence.common.exception.CustomChartsResourceExistsDatabaseException;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps {@link CustomChartsResourceExistsDatabaseException} exceptions to their HTTP equivalent.
 */
@Provider
@Named
@Singleton
public class ResourceExistsExceptionMapper implements ExceptionMapper<CustomChartsResourceExistsDatabaseException> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceExistsExceptionMapper.class);

    @Override
    public Response toResponse(CustomChartsResourceExistsDatabaseException e) {
        // Only the message is logged, not the stack trace.
        LOGGER.error("An error occurred when retrieving data: {}", e.getMessage());
        // The int-and-message constructor sets the type to UNKNOWN, so the body holds statusCode
        // 409, type UNKNOWN and the message, with the trace id and the error code null.
        final RestError error = new RestError(Response.Status.CONFLICT.getStatusCode(), e.getMessage());
        return Response.status(error.getStatusCode()).type(MediaType.APPLICATION_JSON_TYPE).entity(error).build();
    }
}
