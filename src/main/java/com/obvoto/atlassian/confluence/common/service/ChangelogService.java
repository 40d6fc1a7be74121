package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.client.jira.HistoryDto;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public interface ChangelogService {
    /**
     * Runs asynchronously for one issue key; the field ids come as a set, so duplicates
     * collapse.
     */
    CompletableFuture<List<HistoryDto>> getIssueChangelogItemsForField(String issueKey, Set<String> fieldIds);
}
