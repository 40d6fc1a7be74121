/*
 * Converts a JiraClientResponseException into a 500 JSON RestError of type JIRA, logging the top
 * stack frame and the message first.
 */
package com.obvoto.atlassian.confluence.common.rest.exception;

import com.obvoto.atlassian.confluence.common.exception.JiraClientResponseException;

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
public class JiraClientResponseExceptionMapper implements ExceptionMapper<JiraClientResponseException> {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraClientResponseExceptionMapper.class);

    @Override
    public Response toResponse(JiraClientResponseException exception) {
        // When a cause exists, its message is appended in parentheses, so "Bad body" caused by
        // "Unexpected token" becomes "Bad body (Unexpected token)". The same text is built again
        // below for the response body.
        LOGGER.error(String.format(
                "JiraCloudClient response exception in %s: %s",
                Arrays.stream(exception.getStackTrace())
                        .findFirst()
                        .map(StackTraceElement::toString)
                        .orElse(""),
                exception.getMessage() + (exception.getCause() != null ? " (" + exception.getCause().getMessage() + ")" : "")
            )
        );
        // No status is read from the exception; the code here is fixed at 500.
        final RestError error = new RestError(RestError.ErrorType.JIRA, exception.getMessage() + (exception.getCause() != null ? " (" + exception.getCause().getMessage() + ")" : ""), Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
        return Response.status(error.getStatusCode()).type(MediaType.APPLICATION_JSON_TYPE).entity(error).build();
    }
}
