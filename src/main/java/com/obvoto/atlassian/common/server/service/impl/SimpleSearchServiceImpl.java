/*
 * Implements SimpleSearchService without search support: it reports that no shared dashboard view
 * is active, and every search method throws NotImplementedException. The exception is thrown
 * directly by the call, not delivered through the returned CompletableFuture.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.obvoto.atlassian.confluence.common.model.issuelist.SimpleSearchFilters;
import com.obvoto.atlassian.confluence.common.model.simplesearch.SimpleSearchParams;
import com.obvoto.atlassian.confluence.common.service.SimpleSearchService;

import java.util.concurrent.CompletableFuture;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.NotImplementedException;

@Singleton
@Named
public class SimpleSearchServiceImpl implements SimpleSearchService {

    @Override
    public boolean isSharedDashboardView() {
        // Constant answer, independent of any request or user.
        return false;
    }

    @Override
    public CompletableFuture<SimpleSearchParams> getSimpleSearchSettings(String simpleSearchId,
                                                                         Long dashboardItemId,
                                                                         String userId,
                                                                         boolean validateSimpleSearchId) {
        // The cast selects the String constructor of the overloaded NotImplementedException, since
        // a bare null argument would be ambiguous. The exception propagates synchronously, so
        // callers never receive a future to handle.
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<String> getJql(String simpleSearchId,
                                            SimpleSearchFilters simpleSearchFilters,
                                            String jql,
                                            String userId) {
        throw new NotImplementedException((String) null);
    }

    /**
     * Overload with an extra validation flag; it behaves the same as the four-argument form.
     */
    @Override
    public CompletableFuture<String> getJql(String simpleSearchId,
                                            SimpleSearchFilters simpleSearchFilters,
                                            String jql,
                                            String userId,
                                            boolean validateSimpleSearchId) {
        throw new NotImplementedException((String) null);
    }
}
