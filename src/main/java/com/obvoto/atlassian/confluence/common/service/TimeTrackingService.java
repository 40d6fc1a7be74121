package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.client.jira.model.TimeTrackingOptions;

import java.util.concurrent.CompletableFuture;

/**
 * Time tracking context service.
 */
public interface TimeTrackingService {

    /**
     * Get Jira instance time tracking options.
     *
     * @param userKey user key (for remote request)
     * @return time tracking options
     */
    CompletableFuture<TimeTrackingOptions> getOptions(String userKey);
}
