/*
 * Maps a TempoDataSourceException to a 406 JSON error of type TEMPO that carries the
 * TEMPO_DATA_SOURCE_NOT_AVAILABLE code, after logging the exception with its stack trace.
 */
package com.obvoto.atlassian.confluence.common.rest.exception;

import com.obvoto.atlassian.confluence.common.exception.TempoDataSourceException;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
@Named
@Singleton
public class TempoDataSourceExceptionMapper implements ExceptionMapper<TempoDataSourceException> {

    private static final Logger LOGGER = LoggerFactory.getLogger(TempoDataSourceExceptionMapper.class);

    @Override
    public Response toResponse(TempoDataSourceException exception) {
        LOGGER.error(exception.getMessage(), exception);
        // The trace id is null here. The error code reaches the body as its string value, which
        // sets this case apart from other TEMPO errors in the body.
        final RestError error = new RestError(RestError.ErrorType.TEMPO, exception.getMessage(), 
                Response.Status.NOT_ACCEPTABLE.getStatusCode(), null, RestError.ErrorCode.TEMPO_DATA_SOURCE_NOT_AVAILABLE);
        return Response.status(error.getStatusCode()).type(MediaType.APPLICATION_JSON_TYPE).entity(error).build();
    }
}
