package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.model.JiraStatus;

import java.util.concurrent.CompletableFuture;

public interface JiraStatusService {
    /**
     * The Jira app URL is passed on every call.
     */
    CompletableFuture<JiraStatus> getStatus(String jiraAppUrl);
}
