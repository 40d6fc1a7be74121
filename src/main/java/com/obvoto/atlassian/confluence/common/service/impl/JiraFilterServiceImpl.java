/*
 * Exposes filter search by name as a service: the name goes straight to JiraClient.searchFilter
 * and that future is returned unchanged, with no caching, filtering or error handling added at
 * this level.
 */
package com.obvoto.atlassian.confluence.common.service.impl;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.JiraFilter;
import com.obvoto.atlassian.confluence.common.service.JiraFilterService;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class JiraFilterServiceImpl implements JiraFilterService {

    private final JiraClient jiraClient;

    public JiraFilterServiceImpl(JiraClient jiraClient) {
        this.jiraClient = jiraClient;
    }

    @Override
    public CompletableFuture<List<JiraFilter>> searchFilter(String filterName) {
        return this.jiraClient.searchFilter(filterName);
    }
}
