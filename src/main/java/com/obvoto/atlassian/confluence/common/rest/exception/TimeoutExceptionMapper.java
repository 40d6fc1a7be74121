/*
 * Maps the program's own TimeoutException, not the one in java.util.concurrent, to a 504 JSON
 * error of type TIMEOUT, logging the top stack frame and the message first.
 */
package com.obvoto.atlassian.confluence.common.rest.exception;

import com.obvoto.atlassian.confluence.common.exception.TimeoutException;

import java.util.Arrays;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps {@link TimeoutException} exceptions to their HTTP equivalent.
 */
@Provider
@Named
@Singleton
public class TimeoutExceptionMapper implements ExceptionMapper<TimeoutException> {

    private static final Logger LOGGER = LoggerFactory.getLogger(TimeoutExceptionMapper.class);

    @Override
    public Response toResponse(TimeoutException exception) {
        // The top frame is the place where the exception was created; an empty trace gives an
        // empty string in the log.
        LOGGER.error(String.format(
                "TimeoutException at %s: %s",
                Arrays.stream(exception.getStackTrace())
                        .findFirst()
                        .map(StackTraceElement::toString)
                        .orElse(""),
                exception.getMessage()
            )
        );
        // 504 is Gateway Timeout; the exception message becomes the body's message unchanged.
        final RestError error = new RestError(RestError.ErrorType.TIMEOUT, exception.getMessage(), 504); // HttpStatus.SC_GATEWAY_TIMEOUT
        return Response.status(error.getStatusCode()).type(MediaType.APPLICATION_JSON_TYPE).entity(error).build();
    }
}
