/*
 * Declares the asynchronous chart and issue-list data operations, each completing with one part of
 * a result instead of the whole set. The lookup methods take a filter, JQL, structures and paging
 * inputs (maxResults plus nextPageToken) and complete with an IssueIdsPart. The bulk fetch methods
 * take SignedIssueIds and complete with an IssuesPart or a SegmentsIssuesPart. Every method also
 * carries UIMPDetails.
 */
package com.obvoto.atlassian.confluence.common.service.v2;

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

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface ChartService {

    /**
     * Pages through the ids of issues behind chart segments, with nextPageToken continuing from an
     * earlier page; it is the only id lookup here that takes no CurrentDateTime.
     */
    CompletableFuture<IssueIdsPart> getSegmentsIssueIds(
            JsmFilter jsmFilter,
            String simpleSearchJql,
            Structures structures,
            CustomChartsParams customChartsParams,
            Integer maxResults,
            String nextPageToken, UIMPDetails uimpDetails);

    /**
     * Loads segment issue data for a set of signed issue ids, with the series fields passed
     * alongside the chart params.
     */
    CompletableFuture<SegmentsIssuesPart> bulkSegmentIssuesFetch(
            SignedIssueIds signedIssueIds,
            CustomChartsParams customChartsParams,
            List<SegmentField> seriesFields,
            CurrentDateTime currentDateTime,
            UIMPDetails uimpDetails
    );

    /**
     * Looks up ids for one segment of one series, and unlike getSegmentsIssueIds it also takes
     * CurrentDateTime.
     */
    CompletableFuture<IssueIdsPart> getJqlSegmentIds(
            JsmFilter jsmFilter,
            String simpleSearchJql,
            Series series,
            SegmentDefinition segment,
            Structures structures,
            CustomChartsParams customChartsParams,
            CurrentDateTime currentDateTime,
            Integer maxResults,
            String nextPageToken,
            UIMPDetails uimpDetails
    );

    /**
     * Looks up issue-list ids with an ordering and quick filters; restrictQuickFilters is a
     * separate flag passed with restrictedQuickFilters.
     */
    CompletableFuture<IssueIdsPart> getIssueListIssueIds(
            JsmFilter jsmFilter,
            QuickFilters restrictedQuickFilters,
            boolean restrictQuickFilters,
            OrderBy orderBy,
            String simpleSearchJql,
            Structures structures,
            IssueListParams issueListParams,
            Integer maxResults,
            String nextPageToken, UIMPDetails uimpDetails
    );

    /**
     * Chart overload, which loads issues with CustomChartsParams and CurrentDateTime.
     */
    CompletableFuture<IssuesPart> bulkIssuesFetch(
            SignedIssueIds signedIssueIds,
            CustomChartsParams customChartsParams,
            CurrentDateTime currentDateTime, UIMPDetails uimpDetails);


    /**
     * Issue-list overload, which needs only IssueListParams and has no date-time input.
     */
    CompletableFuture<IssuesPart> bulkIssuesFetch(
            SignedIssueIds signedIssueIds,
            IssueListParams issueListParams, UIMPDetails uimpDetails);

    /**
     * maxResults is a primitive int here, so a null page size can't be passed, unlike the Integer
     * in the other lookups.
     */
    CompletableFuture<IssueIdsPart> getDateTimeSegmentIds(
            JsmFilter jsmFilter,
            String simpleSearchJql,
            String dateTime,
            Structures standardFieldStructures,
            CustomChartsParams customChartsParams,
            CurrentDateTime currentDateTime,
            int maxResults,
            String nextPageToken,
            UIMPDetails uimpDetails);

    /**
     * Loads segment data for signed ids at a single x-axis value, which is given as a string.
     */
    CompletableFuture<SegmentsIssuesPart> bulkDateSegmentsFetch(
            SignedIssueIds signedIssueIds,
            String xAxisValue,
            CustomChartsParams customChartsParams,
            CurrentDateTime currentDateTime,
            UIMPDetails uimpDetails
    );

    /**
     * Takes a complete jql string in place of simpleSearchJql and pages the ids of the issue
     * parent hierarchy.
     */
    CompletableFuture<IssueIdsPart> getIssueParentHierarchy(
            JsmFilter jsmFilter,
            String jql,
            Structures structures,
            CustomChartsParams customChartsParams,
            CurrentDateTime currentDateTime,
            Integer maxResults,
            String nextPageToken, UIMPDetails uimpDetails);
}
