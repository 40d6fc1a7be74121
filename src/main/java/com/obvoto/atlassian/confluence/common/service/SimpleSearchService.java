package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.model.issuelist.SimpleSearchFilters;
import com.obvoto.atlassian.confluence.common.model.simplesearch.SimpleSearchParams;

import java.util.concurrent.CompletableFuture;

public interface SimpleSearchService {

    boolean isSharedDashboardView();

    /**
     * ownerId is boxed and may be null; the flag selects property-based handling of deprecated
     * quick filters.
     */
    CompletableFuture<SimpleSearchParams> getSimpleSearchSettings(String simpleSearchId, Long ownerId, String managementScope, boolean usePropertyForDeprecatedQf);

    /**
     * Two overloads: one takes a clause name and locale, the other an operator, field and
     * enhancedModel flag.
     */
    CompletableFuture<String> getJql(String targetJql, SimpleSearchFilters filters, String clauseName, String locale);

    CompletableFuture<String> getJql(String targetJql, SimpleSearchFilters filters, String jqlOperator,
                     String field, boolean enhancedModel);
}
