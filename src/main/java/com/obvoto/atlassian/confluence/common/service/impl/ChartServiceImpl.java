/*
 * Serves chart, count and issue-list queries by handing each call to a request maker obtained from
 * the RequestManager and returning that maker's result, mostly as a CompletableFuture. Most
 * methods forward their arguments unchanged, while a few fill in fixed or empty values for
 * parameters the caller cannot set. One method blocks on its future before returning. The class
 * keeps no state between calls, so requests do not affect each other.
 */
package com.obvoto.atlassian.confluence.common.service.impl;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.AutoCompleteResponse;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;
import com.obvoto.atlassian.confluence.common.model.Chart;
import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.PropertySegmentsIssuesPart;
import com.obvoto.atlassian.confluence.common.model.SegmentPart;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.customchart.SegmentDefinition;
import com.obvoto.atlassian.confluence.common.model.customchart.Series;
import com.obvoto.atlassian.confluence.common.model.issuelist.IssueListParams;
import com.obvoto.atlassian.confluence.common.model.issuelist.OrderBy;
import com.obvoto.atlassian.confluence.common.model.issuelist.QuickFilters;
import com.obvoto.atlassian.confluence.common.model.v2.CacheContextRequest;
import com.obvoto.atlassian.confluence.common.model.v2.ChartSegment;
import com.obvoto.atlassian.confluence.common.model.v2.CurrentDateTime;
import com.obvoto.atlassian.confluence.common.model.v2.IssuesPart;
import com.obvoto.atlassian.confluence.common.model.v2.SegmentsIssuesPart;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.ChartService;
import com.obvoto.atlassian.confluence.common.service.requester.RequestManager;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
@Named
public class ChartServiceImpl implements ChartService {
    /**
     * Read only by getAutocompleteData; every other query goes through the request manager.
     */
    private final JiraClient jiraClient;
    private final ParamsHelper paramsHelper;
    /**
     * Each query method calls one of its create...RequestMaker methods at the moment of the
     * request and does not hold on to the maker.
     */
    private final RequestManager requestManager;

    /**
     * Constructor injection keeps the collaborators final; no null checks are made, so a missing
     * binding fails only when a method first uses it.
     */
    @Inject
    public ChartServiceImpl(
            final JiraClient jiraClient,
            final ParamsHelper paramsHelper,
            final RequestManager requestManager) {
        this.jiraClient = jiraClient;
        this.paramsHelper = paramsHelper;
        this.requestManager = requestManager;
    }

    /**
     * Returns an approximate issue count wrapped in a Chart. The maker takes the JQL before the
     * filter and the user id before the enhanced-search flag, so the order here differs from this
     * method's own parameters. Any JiraClientException it raises reaches the caller unchanged.
     */
    @Override
    public CompletableFuture<Chart> getData(
            final JsmFilter filter,
            final String simpleSearchJql,
            final boolean enhancedSearch,
            final String userId) throws JiraClientException {
        return requestManager.createCountRequestMaker().getApproximateCount(simpleSearchJql, filter, userId, enhancedSearch);
    }

    @Override
    public CompletableFuture<AutoCompleteResponse> getAutocompleteData(final String userId) throws JiraClientException {
        // Goes straight to the Jira client rather than through the RequestManager. The user id is
        // the only input.
        return jiraClient.autoCompleteData(userId);
    }

    /**
     * Forwards all ten arguments in the same order to the issue-list maker. startAt and maxResults
     * page the list, and the restrictQuickFilters flag travels with restrictedQuickFilters without
     * being checked here.
     */
    @Override
    public CompletableFuture<IssuesPart> getIssues(
            JsmFilter filter,
            QuickFilters restrictedQuickFilters,
            boolean restrictQuickFilters,
            OrderBy orderBy,
            String simpleSearchJql,
            Structures structures,
            IssueListParams issueListParams,
            int startAt,
            int maxResults,
            final UIMPDetails uimpDetails) {
        return requestManager.createIssueListIssuesOldRequestMaker().getIssues(
                filter,
                restrictedQuickFilters,
                restrictQuickFilters,
                orderBy,
                simpleSearchJql,
                structures,
                issueListParams,
                startAt,
                maxResults,
                uimpDetails);
    }

    /**
     * parentHierarchy, startAt and maxResults are boxed types and pass through as given, so a null
     * reaches the segment maker instead of being replaced by a default.
     */
    @Override
    public CompletableFuture<SegmentsIssuesPart> getSegmentsIssues(
            Boolean parentHierarchy, JsmFilter filter, String simpleSearchJql,
            Structures structures, CustomChartsParams customChartsParams,
            CurrentDateTime clientDateTime, Integer startAt, Integer maxResults,
            CacheContextRequest cacheContextRequest, final UIMPDetails uimpDetails) {
        return requestManager.createSegmentIssuesOldRequestMaker().getSegmentsIssues(
                parentHierarchy,
                filter,
                simpleSearchJql,
                structures,
                customChartsParams,
                clientDateTime,
                startAt,
                maxResults,
                cacheContextRequest,
                uimpDetails);
    }

    /**
     * The user id becomes a UIMPDetails with its flag set to false: "abc" gives new
     * UIMPDetails("abc", false), and null gives null. join() blocks the calling thread until the
     * maker finishes. A failed future surfaces as an unchecked CompletionException, because this
     * method declares no checked exception.
     */
    @Override
    public PropertySegmentsIssuesPart getSegmentsFromProperties(
            JsmFilter filter, String simpleSearchJql, CustomChartsParams customChartsParams,
            CurrentDateTime clientDateTime, List<String> valuesLeft,
            int lastPropertyStartAt, int startAt, int maxResults, String userId) {
        // Unlike the other segment calls, this one hard-wires several arguments. The leading flag
        // is always false, the third argument is always null, and both property names are fixed.
        // Callers can vary only the JQL, chart params, time, remaining values and paging. The
        // filter is not used, and only the user id of the impersonation is known here. It waits
        // for the result, since its caller answers synchronously.
        return requestManager.createSegmentIssuesFromPropertiesOldRequestMaker().getSegmentsIssuesFromProperties(
                false,
                simpleSearchJql,
                null,
                customChartsParams,
                clientDateTime,
                "request.channel.type",
                "request-channel-type",
                valuesLeft,
                lastPropertyStartAt,
                startAt,
                maxResults,
                userId == null ? null : new UIMPDetails(userId, false)).join();
    }

    /**
     * startAt and maxResults are boxed and go through unchanged, together with the filter, series,
     * segment definition, structures and chart params.
     */
    @Override
    public CompletableFuture<IssuesPart> getJqlSegment(final JsmFilter filter, final String simpleSearchJql,
            final Series series, final SegmentDefinition segment, final Structures structures,
            final CustomChartsParams customChartsParams, final CurrentDateTime currentTime, final Integer startAt,
            final Integer maxResults, final UIMPDetails uimpDetails) {
        // The series number, segment key and cache context only key the cloud delta cache. The
        // server search does not read them, so they are left empty (0, null, null).
        return requestManager.createOldJqlSegmentRequestMaker().getJqlSegment(
                filter, simpleSearchJql, series, segment, structures, customChartsParams,
                (byte) 0, null, currentTime, startAt, maxResults,
                null, uimpDetails);
    }

    /**
     * Takes a full UIMPDetails where getData takes a bare user id. All eight arguments reach the
     * JQL count maker in the order received, and the result is a Chart future.
     */
    @Override
    public CompletableFuture<Chart> getJqlCount(JsmFilter filter, String simpleSearchJql,
                                                Series series, SegmentDefinition segment, Structures structures, boolean enhancedSearch,
                                                CustomChartsParams customChartsParams, UIMPDetails uimpDetails) {
        return requestManager.createJqlCountRequestMaker().getJqlCount(
                filter, simpleSearchJql, series, segment, structures, enhancedSearch, customChartsParams, uimpDetails);
    }

    /**
     * Sums the custom chart's segments into one total Chart. The enhanced-search flag and the
     * UIMPDetails are passed on beside the segment restriction.
     */
    @Override
    public CompletableFuture<Chart> getCustomTotal(JsmFilter filter, String simpleSearchJql,
                                                   Structures structures, Set<String> restrictedSegmentKeys, boolean enhancedSearch,
                                                   CustomChartsParams customChartsParams, UIMPDetails uimpDetails) {
        // restrictedSegmentKeys is forwarded as given, and an empty or null set gets no special
        // handling here.
        return requestManager.createCustomJqlTotalRequestMaker().getCustomTotal(
                filter, simpleSearchJql, structures, restrictedSegmentKeys, enhancedSearch, customChartsParams, uimpDetails);
    }

    /**
     * segmentId picks which date or time segment to expand, and startAt and maxResults page its
     * issues.
     */
    @Override
    public CompletableFuture<SegmentPart<ChartSegment>> getDateTimeSegments(
            JsmFilter filter, String simpleSearchJql, String segmentId,
            Structures structures, CustomChartsParams customChartsParams, CurrentDateTime clientDateTime,
            int startAt, int maxResults, final UIMPDetails uimpDetails) {
        // Arguments go through in declaration order, and nothing is defaulted or checked before
        // the request maker sees them. The cache context only serves the cloud delta cache, so
        // none is passed.
        return requestManager.createDateSegmentsOldRequestMaker().getDateTimeSegments(filter,
                simpleSearchJql, segmentId, structures, customChartsParams,
                clientDateTime, startAt, maxResults, null, uimpDetails);
    }
}
