/*
 * Implements ChartService by handing each call to a request maker obtained from RequestManager and
 * returning that maker's future unchanged. Each method asks RequestManager for its own kind of
 * maker on every call and forwards its arguments, so all the work of a call happens in that maker.
 * The class holds no state besides the RequestManager.
 */
package com.obvoto.atlassian.confluence.common.service.v2.impl;

import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.SegmentField;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.customchart.SegmentDefinition;
import com.obvoto.atlassian.confluence.common.model.customchart.Series;
import com.obvoto.atlassian.confluence.common.model.issuelist.IssueListParams;
import com.obvoto.atlassian.confluence.common.model.issuelist.OrderBy;
import com.obvoto.atlassian.confluence.common.model.issuelist.QuickFilters;
import com.obvoto.atlassian.confluence.common.model.signed.SignedIssueIds;
import com.obvoto.atlassian.confluence.common.model.v2.CurrentDateTime;
import com.obvoto.atlassian.confluence.common.model.v2.IssueIdsPart;
import com.obvoto.atlassian.confluence.common.model.v2.IssuesPart;
import com.obvoto.atlassian.confluence.common.model.v2.SegmentsIssuesPart;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.requester.RequestManager;
import com.obvoto.atlassian.confluence.common.service.v2.ChartService;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.transaction.Transactional;

/**
 * The name ChartServiceV2 lets injection points pick this bean by that qualifier, and one instance
 * is shared. The transaction boundary wraps each method call, which ends once the future is
 * returned, not when the future completes.
 */
@Named("ChartServiceV2")
@Singleton
@Transactional
public class ChartServiceImpl implements ChartService {

    /**
     * This is the only dependency; each method obtains a request maker from it per call instead of
     * keeping one in a field.
     */
    private final RequestManager requestManager;

    @Inject
    public ChartServiceImpl(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public CompletableFuture<IssueIdsPart> getSegmentsIssueIds(
            JsmFilter jsmFilter,
            String simpleSearchJql,
            Structures structures,
            CustomChartsParams customChartsParams,
            Integer maxResults,
            String nextPageToken, UIMPDetails uimpDetails
    ) {
        // The arguments pass through in the same order as the interface declares them.
        return requestManager.createSegmentIssueIdsRequestMaker()
                .getSegmentsIssueIds(jsmFilter, simpleSearchJql, structures, customChartsParams, maxResults, nextPageToken, uimpDetails);
    }

    @Override
    public CompletableFuture<SegmentsIssuesPart> bulkSegmentIssuesFetch(
            SignedIssueIds signedIssueIds,
            CustomChartsParams customChartsParams,
            List<SegmentField> seriesFields,
            CurrentDateTime currentDateTime,
            UIMPDetails uimpDetails
    ) {
        // seriesFields and currentDateTime go straight through to the bulk segment maker.
        return requestManager.createBulkSegmentIssuesRequestMaker()
                .bulkSegmentIssuesFetch(signedIssueIds, customChartsParams, seriesFields, currentDateTime, uimpDetails);
    }

    @Override
    public CompletableFuture<IssueIdsPart> getJqlSegmentIds(
            JsmFilter jsmFilter,
            String simpleSearchJql,
            Series series,
            SegmentDefinition segment,
            Structures structures,
            CustomChartsParams customChartsParams,
            CurrentDateTime currentDateTime,
            Integer maxResults,
            String nextPageToken,
            UIMPDetails uimpDetails) {
        // The segment lookup maker receives all ten arguments unchanged, series and segment
        // included.
        return requestManager.createJqlSegmentIdsRequestMaker()
                .getJqlSegmentIds(jsmFilter, simpleSearchJql, series, segment, structures, customChartsParams, currentDateTime, maxResults, nextPageToken, uimpDetails);
    }


    @Override
    public CompletableFuture<IssueIdsPart> getIssueListIssueIds(
            JsmFilter jsmFilter,
            QuickFilters restrictedQuickFilters,
            boolean restrictQuickFilters,
            OrderBy orderBy,
            String simpleSearchJql,
            Structures structures,
            IssueListParams issueListParams,
            Integer maxResults,
            String nextPageToken, UIMPDetails uimpDetails
    ) {
        // Both restrictedQuickFilters and the restrictQuickFilters flag are forwarded, so
        // combining them is left to the maker.
        return requestManager.createIssueListIssueIdsRequestMaker()
                .getIssueListIssueIds(jsmFilter, restrictedQuickFilters, restrictQuickFilters, orderBy, simpleSearchJql,
                        structures, issueListParams, maxResults, nextPageToken, uimpDetails);
    }


    @Override
    public CompletableFuture<IssuesPart> bulkIssuesFetch(
            SignedIssueIds signedIssueIds,
            CustomChartsParams customChartsParams,
            CurrentDateTime currentDateTime, UIMPDetails uimpDetails) {
        // The chart overload uses the bulk issues maker, while the issue-list overload below uses
        // a separate maker, so the two overloads share only the method name.
        return requestManager.createBulkIssuesRequestMaker()
                .bulkIssuesFetch(signedIssueIds, customChartsParams, currentDateTime, uimpDetails);
    }

    @Override
    public CompletableFuture<IssuesPart> bulkIssuesFetch(SignedIssueIds signedIssueIds, IssueListParams issueListParams, UIMPDetails uimpDetails) {
        // The issue-list maker gets no CurrentDateTime, matching this overload's signature.
        return requestManager.createBulkIssueListIssuesRequestMaker()
                .bulkIssuesFetch(signedIssueIds, issueListParams, uimpDetails);
    }

    @Override
    public CompletableFuture<IssueIdsPart> getDateTimeSegmentIds(JsmFilter jsmFilter, String simpleSearchJql, String dateTime, Structures structures, CustomChartsParams customChartsParams, CurrentDateTime currentDateTime, int maxResults, String nextPageToken, UIMPDetails uimpDetails) {
        // dateTime is forwarded as a plain string and maxResults as an int.
        return requestManager.createDateSegmentIdsRequestMaker()
                .getDateTimeSegmentIds(jsmFilter, simpleSearchJql, dateTime, structures, customChartsParams, currentDateTime, maxResults, nextPageToken, uimpDetails);
    }

    @Override
    public CompletableFuture<SegmentsIssuesPart> bulkDateSegmentsFetch(SignedIssueIds signedIssueIds, String xAxisValue, CustomChartsParams customChartsParams, CurrentDateTime currentDateTime, UIMPDetails uimpDetails) {
        // xAxisValue is forwarded as the second argument, in the same position the interface gives
        // it.
        return requestManager.createBulkDateSegmentsRequestMaker()
                .bulkDateSegmentsFetch(signedIssueIds, xAxisValue, customChartsParams, currentDateTime, uimpDetails);
    }

    @Override
    public CompletableFuture<IssueIdsPart> getIssueParentHierarchy(JsmFilter jsmFilter, String jql, Structures structures, CustomChartsParams customChartsParams, CurrentDateTime currentDateTime, Integer maxResults, String nextPageToken, UIMPDetails uimpDetails) {
        // The parents maker's method is getSegmentsIssues and takes nextPageToken before
        // maxResults, so those two are swapped here relative to this method's parameters. jql
        // fills the slot that the other lookups use for simpleSearchJql.
        return requestManager.createParentsIssueIdsRequestMaker()
                .getSegmentsIssues(jsmFilter, jql, structures, customChartsParams, currentDateTime, nextPageToken, maxResults, uimpDetails);
    }
}
