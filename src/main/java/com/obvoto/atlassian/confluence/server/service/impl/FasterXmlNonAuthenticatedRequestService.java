/*
 * Sends requests through one JAX-RS client, built on first use and shared by all calls, to the
 * display URL of the primary Jira application link. Both request methods remove the display URL
 * from the given uri, then add the remaining path and any query parameters and send the optional
 * JSON body with the given HTTP method. A 2xx body is deserialized into the requested type, or, in
 * the async call, wrapped as a MimeInputStream when that type is requested. Other statuses become
 * exceptions, and for status 400 Jira's error messages are read first. destroy closes the shared
 * client.
 */
package com.obvoto.atlassian.confluence.server.service.impl;

import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.applinks.api.application.jira.JiraApplicationType;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.obvoto.atlassian.common.server.client.TypeReference;
import com.obvoto.atlassian.common.server.service.JsonMapperService;
import com.obvoto.atlassian.confluence.common.client.jira.model.MimeInputStream;
import com.obvoto.atlassian.confluence.common.exception.InvalidJqlException;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;
import com.obvoto.atlassian.confluence.common.exception.JiraClientHttpException;
import com.obvoto.atlassian.confluence.common.utils.UriUtils;
import com.obvoto.atlassian.confluence.server.service.NonAuthenticatedRequestService;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.annotation.PreDestroy;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FasterXmlNonAuthenticatedRequestService extends AbstractNonAuthenticatedRequestService implements NonAuthenticatedRequestService {
    private static final Logger LOGGER = LoggerFactory.getLogger(FasterXmlNonAuthenticatedRequestService.class);

    /**
     * Null until getClient first builds it; closed by destroy.
     */
    protected Client client;

    public FasterXmlNonAuthenticatedRequestService(ApplicationLinkService applicationLinkService,
        JsonMapperService jsonMapperService) {
        super(applicationLinkService, jsonMapperService);
    }

    /***
     * Close resources when destroying the object
     */
    @PreDestroy
    public void destroy() {
        // Nothing is closed if no request was ever made, since the client is created lazily.
        if (client != null) {
            try {
                client.close();
            } catch (Exception e) {
                // A failure while closing is logged and not rethrown, so shutdown continues.
                LOGGER.warn("Jersey Client cannot be closed", e);
            }
        }
    }

    @Override
    public <T> T makeRequest(String method, String uri, MultivaluedMap<String, String> queryParams, JsonObject entity,
        TypeReference<T> typeReference) throws JiraClientException {
        final ApplicationLink applicationLink = applicationLinkService.getPrimaryApplicationLink(JiraApplicationType.class);
        
        WebTarget webTarget;
        if (applicationLink != null) {
            // Every occurrence of the display URL is removed from the uri returned by
            // UriUtils.getUrlWithoutQueryParams. This leaves a path relative to the target, which
            // is already rooted at the display URL.
            uri = UriUtils.getUrlWithoutQueryParams(uri).replace(applicationLink.getDisplayUrl().toString(), "");
            webTarget = target(applicationLink);
        } else {
            // Without a link the target starts from an empty URI and only the uri path is added to
            // it.
            webTarget = target(null);
        }
        
        webTarget = webTarget.path(uri);
        
        if(queryParams != null) {
            // WebTarget is immutable, so each added parameter yields a new instance
            for (Map.Entry<String, List<String>> queryParam : queryParams.entrySet()) {
                // A key with several values, such as one key mapped to two strings, is added as
                // that key repeated once per value.
                webTarget = webTarget.queryParam(queryParam.getKey(), queryParam.getValue().toArray());
            }
		}
        
        final Invocation.Builder invocationBuilder = webTarget
            .request()
            .header("Content-Type", "application/json")
            .accept("application/json");
        
        final Response response;
        // A null entity sends the request without a body; otherwise the JsonObject's string form
        // is sent as application/json.
        if(entity == null) {
            response = invocationBuilder.method(method);
        } else {
            response = invocationBuilder.method(method, Entity.entity(entity.toString(), MediaType.APPLICATION_JSON_TYPE));
        }
        
        // Only 2xx responses are deserialized into the requested type. The body is taken from
        // the entity read as a String.
        if (response.getStatus() >= 200 && response.getStatus() < 300) {
            return deserializeResponse(response.readEntity(String.class), typeReference);
        } else if(response.getStatus() == 400) {
            // A 400 body is read as Jira's Error model, and its first error message becomes an
            // InvalidJqlException. A 400 without messages falls through to the generic
            // JiraClientHttpException below.
            final com.obvoto.atlassian.confluence.common.client.jira.model.Error error = deserializeResponse(
                inputSteamToString((InputStream) response.getEntity()), new TypeReference<com.obvoto.atlassian.confluence.common.client.jira.model.Error>() {});
            response.close();
            final String errorMessage = error.getErrorMessages().stream().findFirst().orElse(null);
            if(errorMessage != null) {
                throw new InvalidJqlException(errorMessage, null);
            }
        }
        response.close();
        // Every non-2xx status ends here unless a 400 carried a message; the exception keeps the
        // status code.
        throw new JiraClientHttpException(response.getStatus(), "An error occurred when retrieving data");
    }

    @Override
    public <T> CompletableFuture<T> makeAsyncRequest(String method, String uri, MultivaluedMap<String, String> queryParams,
        JsonObject entity, TypeReference<T> typeReference) throws JiraClientException {
        final ApplicationLink applicationLink = applicationLinkService.getPrimaryApplicationLink(JiraApplicationType.class);
        
        WebTarget webTarget;
        if (applicationLink != null) {
            uri = UriUtils.getUrlWithoutQueryParams(uri).replace(applicationLink.getDisplayUrl().toString(), "");
            webTarget = target(applicationLink);
        } else {
            webTarget = target(null);
        }
        if(queryParams != null) {
            // WebTarget is immutable, so each added parameter yields a new instance
            for (Map.Entry<String, List<String>> queryParam : queryParams.entrySet()) {
                webTarget = webTarget.queryParam(queryParam.getKey(), queryParam.getValue().toArray());
            }
		}
        // The accept header asks for application/octet-stream when a MimeInputStream is requested
        // and JSON otherwise; a null entity sends no body.
        Response response = webTarget
            .path(uri)
            .request()
            .header("Content-Type", "application/json")
            .accept(typeReference.getType() == MimeInputStream.class ? "application/octet-stream" : "application/json")
            .method(method, entity == null ? null : Entity.entity(entity.toString(), MediaType.APPLICATION_JSON_TYPE));
        
        // The HTTP call itself runs on the calling thread. The returned future is therefore
        // already completed, and non-2xx statuses are delivered through it rather than thrown.
        final CompletableFuture<T> future = new CompletableFuture<>();
        if (response.getStatus() >= 200 && response.getStatus() < 300) {
        	if(typeReference.getType() == MimeInputStream.class) {
        		// For a MimeInputStream the response is left open: the raw entity stream and the
        		// first Content-Type header go to the caller, who then reads the stream.
        		future.complete((T) new MimeInputStream((String) response.getMetadata().getFirst("Content-Type"), (InputStream) response.getEntity()));
        	} else {
        		future.complete(deserializeResponse(response.readEntity(String.class), typeReference));
        	}
        } else if(response.getStatus() == 400) {
            final com.obvoto.atlassian.confluence.common.client.jira.model.Error error = deserializeResponse(
                inputSteamToString((InputStream) response.getEntity()), new TypeReference<com.obvoto.atlassian.confluence.common.client.jira.model.Error>() {});
            response.close();
            final String errorMessage = error.getErrorMessages().stream().findFirst().orElse(null);
            if(errorMessage != null) {
                // Unlike makeRequest, a 400 here fails the future with a JiraClientHttpException
                // carrying Jira's first error message, not an InvalidJqlException.
                future.completeExceptionally(new JiraClientHttpException(response.getStatus(),errorMessage));
            } else {
                future.completeExceptionally(new JiraClientHttpException(response.getStatus(),"An error occurred when retrieving data"));
            }
        } else {
            response.close();
            future.completeExceptionally(new JiraClientHttpException(response.getStatus(),"An error occurred when retrieving data"));
        }
        
        return future;
    }

    /**
     * Synchronized so concurrent first calls build a single client. The ObjectMapper ignores
     * unknown JSON properties, and both Jersey timeouts are 60000 ms, that is 60 seconds.
     */
    public synchronized Client getClient() {
        if (client == null) {
            final ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            client = ClientBuilder.newClient()
                .register(mapper)
                .property("jersey.config.client.readTimeout", 60000)
                .property("jersey.config.client.connectTimeout", 60000);
		}
        return client;
    }

    private WebTarget target(ApplicationLink applicationLink){
        final Client client = getClient();
        if(applicationLink == null) {
            return client.target("");
        }
        return client.target(applicationLink.getDisplayUrl());
    }

    /**
     * Returns an empty string when the stream cannot be read, and that string is then passed to
     * deserializeResponse.
     */
    private String inputSteamToString(InputStream inputStream) {
        try {
            return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
