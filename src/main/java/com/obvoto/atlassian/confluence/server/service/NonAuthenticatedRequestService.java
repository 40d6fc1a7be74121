/*
 * Declares how to send a JSON request to a URI, optionally with query parameters and a JSON body,
 * and turn the response into the type named by a TypeReference, either blocking or as a
 * CompletableFuture.
 */
package com.obvoto.atlassian.confluence.server.service;

import com.google.gson.JsonObject;
import com.obvoto.atlassian.common.server.client.TypeReference;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;

import java.util.concurrent.CompletableFuture;

import javax.ws.rs.core.MultivaluedMap;

public interface NonAuthenticatedRequestService {
    
    <T> T makeRequest(String method, String uri, MultivaluedMap<String, String> queryParams, JsonObject entity,
        TypeReference<T> typeReference) throws JiraClientException;

    <T> CompletableFuture<T> makeAsyncRequest(String method, String uri, MultivaluedMap<String, String> queryParams, JsonObject entity,
        TypeReference<T> typeReference) throws JiraClientException;
}
