package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.model.issuelist.SimpleSearchFilters;
import com.obvoto.atlassian.confluence.common.model.simplesearch.SimpleSearchParams;

import java.util.concurrent.CompletableFuture;

public interface SimpleSearchService {

    boolean isSharedDashboardView();

    /**
     * dashboardItemId is boxed and may be null; the flag says whether the simple search id is
     * validated.
     */
    CompletableFuture<SimpleSearchParams> getSimpleSearchSettings(String simpleSearchId, Long dashboardItemId, String userId, boolean validateSimpleSearchId);

    /**
     * Two overloads: the second also takes the flag that says whether the simple search id is
     * validated.
     */
    CompletableFuture<String> getJql(String simpleSearchId, SimpleSearchFilters simpleSearchFilters, String jql, String userId);

    CompletableFuture<String> getJql(String simpleSearchId, SimpleSearchFilters simpleSearchFilters, String jql,
                     String userId, boolean validateSimpleSearchId);
}
