/*
 * Converts a JiraClientHttpException into a JSON RestError response that reuses the status code
 * and trace id reported by the exception. It logs these first, and passes any Retry-After value on
 * as a response header.
 */
package com.obvoto.atlassian.confluence.common.rest.exception;

import com.obvoto.atlassian.confluence.common.exception.JiraClientHttpException;

import java.util.Arrays;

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
public class JiraClientHttpExceptionMapper implements ExceptionMapper<JiraClientHttpException> {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraClientHttpExceptionMapper.class);

    @Override
    public Response toResponse(JiraClientHttpException exception) {
        // The log line names the top stack frame, where the exception was created, or an empty
        // string when the trace is empty.
        LOGGER.error(String.format(
                "JiraCloudClient http exception at %s: (status: %d, Atl-Traceid: %s) %s",
                Arrays.stream(exception.getStackTrace())
                        .findFirst()
                        .map(StackTraceElement::toString)
                        .orElse(""),
                exception.getStatus(),
                exception.getAtlassianTraceId(),
                exception.getMessage()
            )
        );

        final RestError error = new RestError(RestError.ErrorType.JIRA, exception.getMessage(), exception.getStatus(), exception.getAtlassianTraceId());
        final Response.ResponseBuilder responseBuilder = Response.status(error.getStatusCode());

        // The header is added only when the exception supplies a value, so responses without one
        // carry no Retry-After header at all.
        if (exception.getRetryAfter() != null) {
            responseBuilder.header("Retry-After", exception.getRetryAfter());
        }

        return responseBuilder.type(MediaType.APPLICATION_JSON_TYPE).entity(error).build();
    }
}
