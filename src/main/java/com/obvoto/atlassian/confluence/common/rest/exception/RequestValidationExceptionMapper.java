package com.obvoto.atlassian.confluence.common.rest.exception;

import com.obvoto.atlassian.confluence.common.exception.RequestValidationException;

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
public class RequestValidationExceptionMapper implements ExceptionMapper<RequestValidationException> {

    private static final Logger LOGGER = LoggerFactory.getLogger(RequestValidationExceptionMapper.class);

    /**
     * Maps the thrown {@link RequestValidationException} into an HTTP 401 {@link Response}, logging the canonized request.
     *
     * @param exception - a thrown exception
     * @return the {@link Response} produced by the exception's mapper
     */
    @Override
    public Response toResponse(RequestValidationException exception) {
        // The canonized request is logged for diagnosis, while only the exception message reaches
        // the client.
        LOGGER.error("Request validation error: {}", exception.getCanonizedRequest());
        // As with forbidden requests, the type is null. The status is always 401.
        final RestError error = new RestError(null, exception.getMessage(), Response.Status.UNAUTHORIZED.getStatusCode());
        return Response.status(error.getStatusCode()).type(MediaType.APPLICATION_JSON_TYPE).entity(error).build();
    }
}
