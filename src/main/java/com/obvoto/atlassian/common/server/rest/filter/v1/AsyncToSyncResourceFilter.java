/*
 * Turns an asynchronous resource result into an ordinary response after the resource method
 * returns. When the response entity is a CompletionStage, the filter waits for its result through
 * asyncUtils.runSynchronously. A resulting Response replaces the whole response, with its entity
 * written as a JSON string and its type set to application/json. Any other result becomes the
 * entity of the existing response, and responses whose entity is not a CompletionStage pass
 * through unchanged.
 */
package com.obvoto.atlassian.common.server.rest.filter.v1;

import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class AsyncToSyncResourceFilter implements ResourceFilter, ContainerResponseFilter {

    /**
     * Static and shared by every request; Jackson's ObjectMapper may be used from several threads
     * once it is configured.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final AsyncUtils asyncUtils;

    public AsyncToSyncResourceFilter(AsyncUtils asyncUtils) {
        this.asyncUtils = asyncUtils;
    }

    @Override
    public ContainerRequestFilter getRequestFilter() {
        return null;
    }

    @Override
    public ContainerResponseFilter getResponseFilter() {
        return this;
    }

    @Override
    public ContainerResponse filter(ContainerRequest containerRequest, ContainerResponse containerResponse) {
        Response response = containerResponse.getResponse();
        Object entity = response.getEntity();
        if (entity instanceof CompletionStage) {
            CompletableFuture<Object> completableFuture = ((CompletionStage<Object>) entity).toCompletableFuture();
            Object result = asyncUtils.runSynchronously(completableFuture);

            if (result instanceof Response) {
                Response resultResponse = (Response) result;
                try {
                    // Example: a result Response with status 201 and an entity with a field count
                    // of 3 keeps its status and headers and gets the string entity {"count":3}
                    // typed application/json. If writing fails, the result response is used as it
                    // came.
                    resultResponse = Response.fromResponse(resultResponse).entity(objectMapper.writeValueAsString(resultResponse.getEntity())).type(MediaType.APPLICATION_JSON_TYPE).build();
                } catch (IOException ignored) {
                }
                containerResponse.setResponse(resultResponse);
            } else {
                // Any other result, null included, replaces only the entity of the current
                // response.
                containerResponse.setEntity(result);
            }
        }

        return containerResponse;
    }
}
