package com.obvoto.atlassian.confluence.common.rest.exception;

import java.util.concurrent.CompletionException;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;
import javax.ws.rs.ext.Providers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
@Named
@Singleton
public class CompletionExceptionMapper implements ExceptionMapper<CompletionException> {
    final private static Logger LOGGER = LoggerFactory.getLogger(CompletionExceptionMapper.class);

    @Context
    private Providers providers;

    /**
     * Maps the thrown {@link CompletionException} into the {@link Response} after unwrapping its cause and asking {@link Providers} to apply a matching
     * {@link ExceptionMapper}
     *
     * @param exception - a thrown exception
     * @return the {@link Response} produced by the exception's mapper
     */
    @Override
    public Response toResponse(CompletionException exception) {
        // CompletionException only wraps the real failure from an async stage, so the response
        // comes from the cause's own mapper, not from this class.
        final Throwable cause = exception.getCause();
        if (cause != null) {
            final Class<? extends Throwable> type = cause.getClass();
            // The lookup uses the cause's runtime class, so the closest registered mapper for that
            // subtype is chosen.
            final ExceptionMapper exceptionMapper = providers.getExceptionMapper(type);
            //noinspection unchecked
            return exceptionMapper.toResponse(cause);
        }
        // With no cause there is nothing to delegate to, so a bare 500 with no body is returned.
        return Response.serverError().build();
    }
}
