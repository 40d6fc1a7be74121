/*
 * Registers a singleton DeltaCacheManager whose only method ignores its arguments and throws
 * NotImplementedException on every call. No future is ever returned, so callers see the exception
 * at call time, not through a completed future.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.deltacache.DeltaCacheInput;
import com.obvoto.atlassian.confluence.common.model.v2.CacheContextRequest;
import com.obvoto.atlassian.confluence.common.service.DeltaCacheManager;

import java.util.concurrent.CompletableFuture;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.NotImplementedException;

//TODO - complete DeltaCacheManagerImpl
@Named
@Singleton
public class DeltaCacheManagerImpl implements DeltaCacheManager {

    @Override
    public CompletableFuture<SearchResults> getSearchResults(String userId, CacheContextRequest cacheContextRequest, DeltaCacheInput deltaCacheInput) {
        throw new NotImplementedException();
    }
}
