/*
 * Fetches search results as a future for a user, a cache context and a delta cache input, with
 * fixed limits for filling, reading and writing the cache.
 */
package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.deltacache.DeltaCacheInput;
import com.obvoto.atlassian.confluence.common.model.v2.CacheContextRequest;

import java.util.concurrent.CompletableFuture;

public interface DeltaCacheManager {
    int POPULATING_CACHE_MAX_RESULTS = 100;
    int POPULATING_CACHE_PARALLEL_REQUESTS = 30;
    int READ_CACHE_LIMIT = 5000;
    int READ_CACHE_MAX_ISSUES = 1000;
    int WRITE_CACHE_MAX_ISSUES = 500;
    /**
     * Thirty days in milliseconds: 30 * 24 * 60 * 60 * 1000 = 2,592,000,000, which is above the
     * int maximum, so the leading 30L keeps the product in long.
     */
    long CREATED_CACHE_EXPIRATION_MILLIS = 30L * 24 * 60 * 60 * 1000;

    CompletableFuture<SearchResults> getSearchResults(String userId, CacheContextRequest context,
                                                      DeltaCacheInput deltaCacheInput);
}
