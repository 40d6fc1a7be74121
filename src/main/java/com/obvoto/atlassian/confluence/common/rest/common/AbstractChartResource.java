/*
 * Base for chart REST resources that settles which parameters and JQL a request really uses.
 * getParams swaps client-sent parameters for the ones stored with the macro when the user is a
 * non-editor. Both getJql overloads pass the request's JQL through unchanged, unless a simple
 * search on a shared dashboard view asks SimpleSearchService to build it. Both return a
 * CompletableFuture, so callers treat the immediate case and the computed case the same way.
 */
package com.obvoto.atlassian.confluence.common.rest.common;

import com.obvoto.atlassian.confluence.common.exception.RequestValidationException;
import com.obvoto.atlassian.confluence.common.model.SearchType;
import com.obvoto.atlassian.confluence.common.model.customchart.CommonCustomChartRequest;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.issuelist.CommonIssueListRequest;
import com.obvoto.atlassian.confluence.common.model.issuelist.IssueListParams;
import com.obvoto.atlassian.confluence.common.model.issuelist.OrderBy;
import com.obvoto.atlassian.confluence.common.rest.context.MacroDetails;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.SimpleSearchService;

import java.util.concurrent.CompletableFuture;

public abstract class AbstractChartResource {

    private final SimpleSearchService simpleSearchService;

    public AbstractChartResource(SimpleSearchService simpleSearchService) {
        this.simpleSearchService = simpleSearchService;
    }

    /**
     * Only details with a user id and no editor flag force the stored macro parameters. For
     * example, null details, a null user id or an editor all keep requestParams as sent. A
     * non-editor without macro details is refused with RequestValidationException instead of
     * falling back to the request's values.
     */
    protected <T> T getParams(UIMPDetails details, T requestParams, Class<T> paramsType) {
        T params = requestParams;
        if (details != null && details.getUserId() != null && !details.isEditor()) {
            if (details.getMacroDetails() != null) {
                MacroDetails macroDetails = details.getMacroDetails();
                params = macroDetails.getMacroParams(paramsType);
            }
            else {
                throw new RequestValidationException("Macro parameters could not be fetched");
            }
        }
        return params;
    }

    protected CompletableFuture<String> getJql(CommonCustomChartRequest chartRequest, CustomChartsParams params, UIMPDetails uimpDetails) {
        // uimpDetails is null when nobody is impersonated, as with NonImpersonated, and then the
        // search gets a null user id.
        String userId = uimpDetails == null ? null : uimpDetails.getUserId();
        // All three conditions must hold. Otherwise the chart request's own JQL comes back in an
        // already completed future, and the service is not called.
        if (params.getSearchType() == SearchType.SIMPLE_SEARCH
                && params.getQuery() != null
                && simpleSearchService.isSharedDashboardView()) {
            return simpleSearchService.getJql(
                    params.getQuery(),
                    chartRequest.getSimpleSearchFilters(),
                    chartRequest.getJql(),
                    userId);
        }
        return CompletableFuture.completedFuture(chartRequest.getJql());
    }

    protected CompletableFuture<IssueListGetJqlResult> getJql(CommonIssueListRequest issuesRequest, IssueListParams params, UIMPDetails uimpDetails) {
        String userId = uimpDetails == null ? null : uimpDetails.getUserId();
        // params.getSearch() must be non-null here, because it is dereferenced before any check.
        if (params.getSearch().getType() == SearchType.SIMPLE_SEARCH
                && params.getSearch().getSimpleSearch() != null
                && simpleSearchService.isSharedDashboardView()) {
            // The resulting order prefers the request's own orderBy, and only a null one falls
            // back to the simple search filters' orderBy. The fallback path only touches the
            // filters lazily, once the JQL future completes.
            return simpleSearchService.getJql(
                    params.getSearch().getSimpleSearch(),
                    issuesRequest.getSimpleSearchFilters(),
                    issuesRequest.getJql(),
                    userId)
                    .thenApply(jql -> new IssueListGetJqlResult(
                            jql,
                            issuesRequest.getOrderBy() != null ? issuesRequest.getOrderBy() : issuesRequest.getSimpleSearchFilters().getOrderBy()));
        }
        return CompletableFuture.completedFuture(new IssueListGetJqlResult(issuesRequest.getJql(), issuesRequest.getOrderBy()));
    }

    /**
     * Final pair of the JQL and the sort order resolved for an issue list request.
     */
    protected static class IssueListGetJqlResult {

        private final String jql;
        private final OrderBy orderBy;

        IssueListGetJqlResult(String jql, OrderBy orderBy) {
            this.jql = jql;
            this.orderBy = orderBy;
        }

        public String getJql() {
            return jql;
        }

        public OrderBy getOrderBy() {
            return orderBy;
        }
    }
}
