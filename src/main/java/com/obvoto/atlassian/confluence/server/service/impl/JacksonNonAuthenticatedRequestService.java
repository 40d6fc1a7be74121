/*
 * Sends JSON HTTP requests, synchronously or asynchronously, through a lazily created Jersey
 * client whose Jackson provider uses the application's ObjectMapper. Each request first looks up
 * the primary Jira application link. When the URI starts with that link's display URL, the URI is
 * cut down to a path and resolved against the link; otherwise the whole URI is used against an
 * empty base. Non-2xx responses become exceptions, and 400 bodies are first parsed for a Jira
 * error message; successful bodies are read as text and passed to the inherited
 * deserializeResponse. The nested AsyncBuilder adapts Jersey's listener-based asynchronous call to
 * a CompletableFuture, and destroy releases the shared client at shutdown.
 */
package com.obvoto.atlassian.confluence.server.service.impl;

import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.applinks.api.application.jira.JiraApplicationType;
import com.google.gson.JsonObject;
import com.obvoto.atlassian.common.server.client.TypeReference;
import com.obvoto.atlassian.common.server.service.JsonMapperService;
import com.obvoto.atlassian.confluence.common.client.jira.model.MimeInputStream;
import com.obvoto.atlassian.confluence.common.exception.InvalidJqlException;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;
import com.obvoto.atlassian.confluence.common.exception.JiraClientHttpException;
import com.obvoto.atlassian.confluence.common.utils.UriUtils;
import com.obvoto.atlassian.confluence.server.service.NonAuthenticatedRequestService;
import com.sun.jersey.api.client.AsyncWebResource;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.PartialRequestBuilder;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.client.impl.ClientRequestImpl;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

import javax.annotation.PreDestroy;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JacksonNonAuthenticatedRequestService extends AbstractNonAuthenticatedRequestService implements
        NonAuthenticatedRequestService {

    private static final Logger LOGGER = LoggerFactory.getLogger(JacksonNonAuthenticatedRequestService.class);

    /**
     * Shared Jersey client, created on first use by getClient and released by destroy. It is
     * protected, so subclasses can read or replace it.
     */
    protected Client client;

    public JacksonNonAuthenticatedRequestService(final ApplicationLinkService applicationLinkService, 
            final JsonMapperService jsonMapperService) {
        super(applicationLinkService, jsonMapperService);
    }

    /**
     * Called by the container before the bean is discarded. A failure to close is only logged so
     * shutdown carries on, and a client that was never created is left alone.
     */
    @PreDestroy
    public void destroy() {
        if (client != null) {
            try {
                client.destroy();
            } catch (final Exception e) {
                LOGGER.warn("Jersey Client cannot be closed", e);
            }
        }
    }

    @Override
    public <T> T makeRequest(final String method, String uri, final MultivaluedMap<String, String> queryParams, 
            final JsonObject entity, final TypeReference<T> typeReference) throws JiraClientException {
        // Looked up on every call rather than kept, so a change of the primary Jira link applies
        // to the next request.
        ApplicationLink applicationLink = applicationLinkService.getPrimaryApplicationLink(JiraApplicationType.class);
        WebResource webResource;
        // Matching is a plain string prefix check against the display URL; a null link, or a URI
        // that does not start with it, takes the else branch.
        if (applicationLink != null && uri.startsWith(applicationLink.getDisplayUrl().toString())) {
            // If this is an authenticated path for JIRA, we want to make sure the parameters are not escaped / encoded.
            // We will parse the raw query parameters and add them as query parameters instead and create the web
            // resource using the URI without any query parameters.
            uri = UriUtils.getUrlWithoutQueryParams(uri);
            // Once the query string is gone, removing the display URL leaves only the path. For
            // example, display URL D and URI D + "/rest/api/2/search?jql=x" give
            // "/rest/api/2/search", and from here on query values come only from the queryParams
            // argument.
            uri = uri.replace(applicationLink.getDisplayUrl().toString(), "");

            // The resource is rooted at the link's display URL, so the remaining path resolves
            // against the linked Jira instance.
            webResource = createWebResource(applicationLink);
        } else {
            // With no base, the full URI, query string included, is appended to an empty resource
            // and used as given.
            webResource = createWebResource(null);
        }

        // Every request from this method declares and accepts JSON; queryParams is added through
        // Jersey's query parameter builder rather than written into the path.
        final WebResource.Builder builder = webResource.path(uri).queryParams(queryParams)
                .header("Content-Type", "application/json")
                .accept("application/json");

        // A null entity sends the request with no body.
        if (entity != null) {
            builder.entity(entity.toString());
        }

        // Asking for ClientResponse returns the response whatever its status, so the status check
        // below is what turns failures into exceptions.
        ClientResponse clientResponse = builder.method(method, ClientResponse.class);
        // If not 200-299 HTTP status code
        if (clientResponse.getStatus() < 200 || clientResponse.getStatus() >= 300) {
            // A 400 body is parsed as a Jira error object, and its first error message is raised
            // as InvalidJqlException. An empty message list falls through to the generic error
            // below.
            if (clientResponse.getStatus() == 400) {
                // Check for invalid JQL exception
                final com.obvoto.atlassian.confluence.common.client.jira.model.Error error =
                        deserializeResponse(clientResponse.getEntity(String.class),
                                new TypeReference<com.obvoto.atlassian.confluence.common.client.jira.model.Error>() {
                                });
                final String errorMsg = error.getErrorMessages().stream().findFirst().orElse(null);
                if (errorMsg != null) {
                    throw new InvalidJqlException(errorMsg, null);
                }
            }

            // Releases the response before throwing, since its body will not be read.
            clientResponse.close();
            throw new JiraClientHttpException(clientResponse.getStatus(), "An error occurred when retrieving data");
        }

        // The body is read fully as a String and converted by the inherited deserializeResponse
        // into the type described by typeReference.
        return deserializeResponse(clientResponse.getEntity(String.class), typeReference);
    }

    @Override
    public <T> CompletableFuture<T> makeAsyncRequest(final String method, String uri, 
            final MultivaluedMap<String, String> queryParams, final JsonObject entity, 
            final TypeReference<T> typeReference) throws JiraClientException {
        // Same link resolution as makeRequest, but it produces an asynchronous resource.
        ApplicationLink applicationLink = applicationLinkService.getPrimaryApplicationLink(JiraApplicationType.class);
        AsyncWebResource asyncWebResource;
        if (applicationLink != null && uri.startsWith(applicationLink.getDisplayUrl().toString())) {
            // If this is an authenticated path for JIRA, we want to make sure the parameters are not escaped / encoded.
            // We will parse the raw query parameters and add them as query parameters instead and create the web
            // resource using the URI without any query parameters.
            uri = UriUtils.getUrlWithoutQueryParams(uri);
            uri = uri.replace(applicationLink.getDisplayUrl().toString(), "");

            asyncWebResource = createAsyncWebResource(applicationLink);
        } else {
            asyncWebResource = createAsyncWebResource(null);
        }

        // The Accept type is chosen separately because a binary download must not be negotiated or
        // parsed as JSON.
        final AsyncBuilder builder = new AsyncBuilder(asyncWebResource.path(uri)
                .queryParams(queryParams)).header("Content-Type", "application/json");
        // If it is an input stream we do not read the response as JSON
        if (typeReference.getType() == MimeInputStream.class) {
            builder.accept(MediaType.APPLICATION_OCTET_STREAM);
        } else {
            builder.accept(MediaType.APPLICATION_JSON_TYPE);
        }

        if (entity != null) {
            builder.entity(entity.toString());
        }

        // The callback runs when the response arrives. Exceptions thrown inside it complete the
        // returned future exceptionally, wrapped in a CompletionException, so callers see failures
        // only when they join or chain on the future.
        return builder.method(method, ClientResponse.class)
                .thenApply(clientResponse -> {
                    // If the reponse is between 200-299 it is a success
                    if (clientResponse.getStatus() >= 200 && clientResponse.getStatus() < 300) {
                        // Check if TypeReference is an input stream
                        if (typeReference.getType() == MimeInputStream.class) {
                            // For MimeInputStream, the first Content-Type header and the unread
                            // body stream are wrapped and the response is not closed, so the
                            // caller consumes the stream. The cast to T holds because
                            // typeReference named this type.
                            return (T) new MimeInputStream(clientResponse.getHeaders().get("Content-Type").get(0),
                                clientResponse.getEntity(InputStream.class));
                        } else {
                            return deserializeResponse(clientResponse.getEntity(String.class),
                                typeReference);
                        }
                    } else {
                        // Unlike makeRequest, a 400 with an error message here becomes a
                        // JiraClientHttpException with status 400 and that message, not an
                        // InvalidJqlException.
                        if (clientResponse.getStatus() == 400) {
                            final com.obvoto.atlassian.confluence.common.client.jira.model.Error error =
                                    deserializeResponse(clientResponse.getEntity(String.class),
                                            new TypeReference<com.obvoto.atlassian.confluence.common.client.jira.model.Error>() {
                                                    });
                            final String errorMsg = error.getErrorMessages().stream().findFirst().orElse(null);
                            if (errorMsg != null) {
                                throw new JiraClientHttpException(clientResponse.getStatus(), errorMsg);
                            }
                        }

                        // Same as the synchronous path: the unread response is released before the
                        // generic error is thrown.
                        clientResponse.close();
                        throw new JiraClientHttpException(clientResponse.getStatus(),
                                "An error occurred when retrieving data");
                    }
                });
    }

    /**
     * Synchronized so that concurrent first calls create only one Client; every later call returns
     * that same instance.
     */
    public synchronized Client getClient() {
        if (client == null) {
            client = Client.create(createClientConfig());
        }
        return client;
    }

    /**
     * A null link gives a resource with an empty base, so the path added later is the complete
     * URI.
     */
    private WebResource createWebResource(final ApplicationLink applicationLink) {
        Client client = getClient();
        if (applicationLink == null) {
            return client.resource("");
        }
        return client.resource(applicationLink.getDisplayUrl());
    }

    private AsyncWebResource createAsyncWebResource(final ApplicationLink applicationLink) {
        Client client = getClient();
        if (applicationLink == null) {
            return client.asyncResource("");
        }
        return client.asyncResource(applicationLink.getDisplayUrl());
    }

    /**
     * Registers a Jackson JAX-RS provider so that Jersey's JSON handling shares the application's
     * ObjectMapper. The mapper from jsonMapperService must be a codehaus Jackson ObjectMapper for
     * this cast to succeed.
     */
    private ClientConfig createClientConfig() {
        final JacksonJaxbJsonProvider jacksonProvider = new JacksonJaxbJsonProvider();
        jacksonProvider.setMapper((ObjectMapper) jsonMapperService.getObjectMapper());

        ClientConfig clientConfig = new DefaultClientConfig();
        clientConfig.getSingletons().add(jacksonProvider);

        return clientConfig;
    }

    /**
     * Request builder for asynchronous resources. It inherits header and entity collection from
     * PartialRequestBuilder and adds a method call that returns a CompletableFuture.
     */
    private static class AsyncBuilder extends PartialRequestBuilder<AsyncBuilder> {

        private final AsyncWebResource asyncWebResource;

        private AsyncBuilder(final AsyncWebResource asyncWebResource) {
            this.asyncWebResource = asyncWebResource;
        }

        /**
         * Builds the request from the resource URI and the collected entity and headers, then
         * clears both so a reused builder does not resend them.
         */
        public ClientRequest build(final String method) {
            ClientRequest ro = new ClientRequestImpl(asyncWebResource.getURI(), method,
                    entity, metadata);
            entity = null;
            metadata = null;
            return ro;
        }

        /**
         * The listener passed to handle completes the CompletableFuture with the converted
         * response, or exceptionally with whatever get raised.
         */
        public <T> CompletableFuture<T> method(final String method, final Class<T> c)
                throws UniformInterfaceException {
            CompletableFuture<T> completableFuture = new CompletableFuture<>();
            ClientRequest clientRequest = build(method);
            asyncWebResource.handle(clientRequest, future -> {
                try {
                    // The listener is invoked once the Jersey future has finished, so get here
                    // returns the response or throws its failure.
                    ClientResponse clientResponse = future.get();
                    completableFuture.complete(get(clientRequest, clientResponse, c));
                } catch (final Throwable t) {
                    // catches the Futures execution exception
                    // the actual exception is the cause
                    completableFuture.completeExceptionally(t);
                }
            });

            return completableFuture;
        }

        private <T> T get(final ClientRequest request, final ClientResponse response, final Class<T> c) {
            // Requesting ClientResponse returns the raw response for every status, which is how
            // makeAsyncRequest sees error responses. For other types, a status of 300 or above
            // raises UniformInterfaceException, which buffers the body unless the request property
            // turns that off.
            if (c == ClientResponse.class) {
                return c.cast(response);
            } else if (response.getStatus() < 300) {
                return response.getEntity(c);
            } else {
                throw new UniformInterfaceException(response, request.getPropertyAsFeature(
                            ClientConfig.PROPERTY_BUFFER_RESPONSE_ENTITY_ON_EXCEPTION, true));
            }
        }
    }
}
