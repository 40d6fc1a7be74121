package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.client.jira.model.Worklog;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Worklog service.
 */
public interface WorklogService {

    /**
     * Get the list of worklogs for an issue with the date range.
     *
     * @param issueIdOrKey issue ID or key
     * @param start        start date
     * @param end          end date
     * @return worklogs for the issue
     */
    CompletableFuture<List<Worklog>> getIssueWorklogs(String issueIdOrKey, Long start, Long end);
}
