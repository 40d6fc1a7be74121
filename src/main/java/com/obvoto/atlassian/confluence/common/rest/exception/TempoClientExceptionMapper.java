package com.obvoto.atlassian.confluence.common.rest.exception;

import com.obvoto.atlassian.confluence.common.exception.TempoClientException;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps {@link TempoClientException} exceptions to their HTTP equivalent.
 */
@Provider
@Named
@Singleton
public class TempoClientExceptionMapper implements ExceptionMapper<TempoClientException> {

    private static final Logger LOGGER = LoggerFactory.getLogger(TempoClientExceptionMapper.class);

    @Override
    public Response toResponse(TempoClientException exception) {
        // Logs the full stack trace, using the exception message as the log text.
        LOGGER.error(exception.getMessage(), exception);
        // The status reported by the Tempo client is used as the HTTP status as it is; without one
        // the error is a 500.
        final RestError error = exception.getStatusCode() == null
                ? new RestError(RestError.ErrorType.TEMPO, exception.getMessage())
                : new RestError(RestError.ErrorType.TEMPO, exception.getMessage(), exception.getStatusCode());
        return Response.status(error.getStatusCode()).type(MediaType.APPLICATION_JSON_TYPE).entity(error).build();
    }
}
