/*
 * Builds the response for a RateLimitExceededException: the status comes from the exception, and
 * the rate-limit details go into both response headers and a RateLimitError JSON body.
 */
package com.obvoto.atlassian.confluence.common.rest.exception;

import com.obvoto.atlassian.confluence.common.client.jira.model.RateLimitError;
import com.obvoto.atlassian.confluence.common.exception.RateLimitExceededException;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
@Named
@Singleton
public class RateLimitExceededExceptionMapper implements ExceptionMapper<RateLimitExceededException> {

    @Override
    public Response toResponse(RateLimitExceededException exception) {
        return createResponseBuilder(exception)
            .type(MediaType.APPLICATION_JSON_TYPE)
            .entity(rateLimitError(exception))
            .build();
    }

    /**
     * The body is built from the same four values that the headers send.
     */
    private RateLimitError rateLimitError(RateLimitExceededException exception) {
        return new RateLimitError(
            exception.getRetryAfter(),
            exception.getLimitReset(),
            exception.getLimit(),
            exception.getType()
        );
    }

    /**
     * Without a Retry-After value only the X-RateLimit-Type header is set. With one, the reset
     * time and the limit are sent as well, so apart from the type the headers appear together or
     * not at all.
     */
    private Response.ResponseBuilder createResponseBuilder(RateLimitExceededException exception) {
        if (exception.getRetryAfter() == null) {
            return Response.status(exception.getStatus())
                .header("X-RateLimit-Type", exception.getType());
        }
        return Response.status(exception.getStatus())
            .header("Retry-After", exception.getRetryAfter())
            .header("X-RateLimit-Reset", exception.getLimitReset())
            .header("X-RateLimit-Type", exception.getType())
            .header("X-RateLimit-Limit", exception.getLimit());
    }
}
