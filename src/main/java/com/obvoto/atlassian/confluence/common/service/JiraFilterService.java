package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.client.jira.model.JiraFilter;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface JiraFilterService {
    /**
     * Returns a list even though it takes a single filter name.
     */
    CompletableFuture<List<JiraFilter>> searchFilter(String filterName);
}
