package com.obvoto.atlassian.confluence.common.service;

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

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Most methods return a future; drillDown, draw and page appear as primitives in some and boxed in
 * others, so check each signature.
 */
public interface ChartService {

    /**
     * Failure can arrive two ways: a checked JiraClientException thrown at once, or an
     * exceptionally completed future. Note draw is a String here.
     */
    CompletableFuture<Chart> getData(JsmFilter quickFilters, String jql, boolean drillDown, String draw) throws JiraClientException;

    /**
     * Declares the same checked JiraClientException as getData, besides any failure inside the
     * future.
     */
    CompletableFuture<AutoCompleteResponse> getAutocompleteData(String jql) throws JiraClientException;

    /**
     * maxResults and draw are primitive ints here, so callers must always supply them and null is
     * impossible.
     */
    CompletableFuture<IssuesPart> getIssues(JsmFilter quickFilters, QuickFilters simpleQuickFilter, boolean drillDown, OrderBy orderBy, String jql,
                                            Structures structures, IssueListParams issueListParams, int maxResults, int draw,
                                            UIMPDetails uimpDetails);

    /**
     * drillDown, draw and page are boxed, so null can reach implementations and must be handled
     * there.
     */
    CompletableFuture<SegmentsIssuesPart> getSegmentsIssues(Boolean drillDown, JsmFilter quickFilters,
                                                            String screenId, Structures structures, CustomChartsParams customChartsParams,
                                                            CurrentDateTime currentDateTime, Integer draw,
                                                            Integer page, CacheContextRequest cacheContextRequest,
                                                            UIMPDetails uimpDetails);

    /**
     * The only method here that returns directly rather than a future, so it blocks the caller.
     * page and pageSize are primitive ints.
     */
    PropertySegmentsIssuesPart getSegmentsFromProperties(JsmFilter quickFilters,
                                                                String screenId, CustomChartsParams customChartsParams,
                                                                CurrentDateTime currentDateTime, List<String> segmentIdList, int page,
                                                                int pageSize, int keyLength, String segmentIdPrefix);

    /**
     * The series and segment definition passed here pick which single segment's issues are
     * fetched; draw and page are boxed and may be null.
     */
    CompletableFuture<IssuesPart> getJqlSegment(JsmFilter quickFilters,
                                                String screenId, Series series, SegmentDefinition segment, Structures structures,
                                                CustomChartsParams customChartsParams, CurrentDateTime currentDateTime, Integer draw,
                                                Integer page, UIMPDetails uimpDetails);

    /**
     * Same segment inputs as getJqlCount's sibling getJqlSegment, but returns a Chart and takes a
     * primitive drillDown.
     */
    CompletableFuture<Chart> getJqlCount(JsmFilter quickFilters,
                                         String screenId, Series series, SegmentDefinition segment, Structures structures,
                                         boolean drillDown, CustomChartsParams customChartsParams, UIMPDetails uimpDetails);

    /**
     * segmentIdList is a Set here but a List in getSegmentsFromProperties, so duplicate ids
     * collapse before this call.
     */
    CompletableFuture<Chart> getCustomTotal(JsmFilter quickFilters, String jql,
                                            Structures structures, Set<String> segmentIdList, boolean drillDown,
                                            CustomChartsParams customChartsParams, UIMPDetails uimpDetails);

    /**
     * segmentCount and keyLength are primitive ints; the result is a SegmentPart rather than the
     * PropertySegmentsIssuesPart of getSegmentsFromProperties.
     */
    CompletableFuture<SegmentPart<ChartSegment>> getDateTimeSegments(JsmFilter quickFilters, String jql,
                                                                     String dateTimeField, Structures structures,
                                                                     CustomChartsParams customChartsParams,
                                                                     CurrentDateTime currentDateTime, int segmentCount,
                                                                     int keyLength, UIMPDetails uimpDetails);
}
