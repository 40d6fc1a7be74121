/*
 * Fetches one issue field value for a user as a future, and a failure may also be thrown at once
 * as JiraClientException.
 */
package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.exception.JiraClientException;

import java.util.concurrent.CompletableFuture;

public interface ElementsConnectService {
    CompletableFuture<String> getValue(String jiraIssueKey, String fieldId, String userId) throws JiraClientException;
}
