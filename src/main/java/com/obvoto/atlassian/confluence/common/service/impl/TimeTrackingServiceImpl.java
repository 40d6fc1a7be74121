/*
 * Returns Jira's time tracking options for a user by handing the call straight to JiraClient, with
 * no caching or transformation.
 */
package com.obvoto.atlassian.confluence.common.service.impl;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.TimeTrackingOptions;
import com.obvoto.atlassian.confluence.common.service.TimeTrackingService;

import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class TimeTrackingServiceImpl implements TimeTrackingService {

    private final JiraClient jiraClient;

    @Inject
    public TimeTrackingServiceImpl(JiraClient jiraClient) {
        this.jiraClient = jiraClient;
    }

    /**
     * The client's future is returned as is, so its failures reach the caller unchanged.
     */
    @Override
    public CompletableFuture<TimeTrackingOptions> getOptions(String userId) {
        return jiraClient.getTimeTrackingOptions(userId);
    }

}
