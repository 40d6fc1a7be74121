/*
 * Fetches an insight field value as a future, by key, component type and locale.
 */
package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.client.jira.model.JiraInsightField;

import java.util.concurrent.CompletableFuture;

public interface InsightFieldService {
    public CompletableFuture<JiraInsightField> getInsightFieldValue(String key, String componentType, String locale);
}
