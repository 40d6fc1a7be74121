/*
 * Base for the HTTP client classes: it keeps the JsonMapperService given at construction and
 * offers deserializeResponse, which passes a body and a TypeReference to the mapper's readValue
 * and returns the typed result.
 */
package com.obvoto.atlassian.common.server.client;

import com.obvoto.atlassian.common.server.service.JsonMapperService;
import com.obvoto.atlassian.confluence.common.exception.JiraClientResponseException;

import java.io.IOException;

/**
 * Base of the HTTP clients: holds the JSON mapper their responses are read with.
 */
public abstract class AbstractRequest {

    protected final JsonMapperService jsonMapperService;

    protected AbstractRequest(JsonMapperService jsonMapperService) {
        this.jsonMapperService = jsonMapperService;
    }

    /**
     * Reads a JSON response body as the given type. A body that cannot be parsed surfaces as an
     * unchecked JiraClientResponseException holding the parse failure.
     */
    protected <T> T deserializeResponse(String body, TypeReference<T> typeReference) {
        try {
            return jsonMapperService.readValue(body, typeReference);
        } catch (IOException e) {
            // Turning the checked IOException into an unchecked one keeps throws clauses off every
            // client call, and the original exception stays attached as the cause.
            throw new JiraClientResponseException("Could not read the Jira response", e);
        }
    }
}
