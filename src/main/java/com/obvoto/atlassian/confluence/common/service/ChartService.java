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
 * Most methods return a future; the search flags, startAt and maxResults appear as primitives in
 * some and boxed in others, so check each signature.
 */
public interface ChartService {

    /**
     * Failure can arrive two ways: a checked JiraClientException thrown at once, or an
     * exceptionally completed future.
     */
    CompletableFuture<Chart> getData(JsmFilter filter, String simpleSearchJql, boolean enhancedSearch, String userId) throws JiraClientException;

    /**
     * Declares the same checked JiraClientException as getData, besides any failure inside the
     * future.
     */
    CompletableFuture<AutoCompleteResponse> getAutocompleteData(String userId) throws JiraClientException;

    /**
     * startAt and maxResults are primitive ints here, so callers must always supply them and null
     * is impossible.
     */
    CompletableFuture<IssuesPart> getIssues(JsmFilter filter, QuickFilters restrictedQuickFilters, boolean restrictQuickFilters, OrderBy orderBy, String simpleSearchJql,
                                            Structures structures, IssueListParams issueListParams, int startAt, int maxResults,
                                            UIMPDetails uimpDetails);

    /**
     * parentHierarchy, startAt and maxResults are boxed, so null can reach implementations and
     * must be handled there.
     */
    CompletableFuture<SegmentsIssuesPart> getSegmentsIssues(Boolean parentHierarchy, JsmFilter filter,
                                                            String simpleSearchJql, Structures structures, CustomChartsParams customChartsParams,
                                                            CurrentDateTime currentDateTime, Integer startAt,
                                                            Integer maxResults, CacheContextRequest cacheContextRequest,
                                                            UIMPDetails uimpDetails);

    /**
     * The only method here that returns directly rather than a future, so it blocks the caller.
     * lastPropertyStartAt, startAt and maxResults are primitive ints.
     */
    PropertySegmentsIssuesPart getSegmentsFromProperties(JsmFilter filter,
                                                                String simpleSearchJql, CustomChartsParams customChartsParams,
                                                                CurrentDateTime currentDateTime, List<String> valuesLeft, int lastPropertyStartAt,
                                                                int startAt, int maxResults, String userId);

    /**
     * The series and segment definition passed here pick which single segment's issues are
     * fetched; startAt and maxResults are boxed and may be null.
     */
    CompletableFuture<IssuesPart> getJqlSegment(JsmFilter filter,
                                                String simpleSearchJql, Series series, SegmentDefinition segment, Structures structures,
                                                CustomChartsParams customChartsParams, CurrentDateTime currentDateTime, Integer startAt,
                                                Integer maxResults, UIMPDetails uimpDetails);

    /**
     * Same segment inputs as getJqlCount's sibling getJqlSegment, but returns a Chart and takes a
     * primitive enhancedSearch.
     */
    CompletableFuture<Chart> getJqlCount(JsmFilter filter,
                                         String simpleSearchJql, Series series, SegmentDefinition segment, Structures structures,
                                         boolean enhancedSearch, CustomChartsParams customChartsParams, UIMPDetails uimpDetails);

    /**
     * restrictedSegmentKeys is a Set, so duplicate keys collapse before this call.
     */
    CompletableFuture<Chart> getCustomTotal(JsmFilter filter, String simpleSearchJql,
                                            Structures structures, Set<String> restrictedSegmentKeys, boolean enhancedSearch,
                                            CustomChartsParams customChartsParams, UIMPDetails uimpDetails);

    /**
     * startAt and maxResults are primitive ints; the result is a SegmentPart rather than the
     * PropertySegmentsIssuesPart of getSegmentsFromProperties.
     */
    CompletableFuture<SegmentPart<ChartSegment>> getDateTimeSegments(JsmFilter filter, String simpleSearchJql,
                                                                     String dateTimeField, Structures structures,
                                                                     CustomChartsParams customChartsParams,
                                                                     CurrentDateTime currentDateTime, int startAt,
                                                                     int maxResults, UIMPDetails uimpDetails);
}
