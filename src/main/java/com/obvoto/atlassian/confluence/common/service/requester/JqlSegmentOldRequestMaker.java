/*
 * Fetches one page of full issues for a chart segment and returns them as an IssuesPart with
 * paging details. getJqlSegment records the series number and segment key, then builds the
 * restricted JQL before prepareRequest, so the JQL filter still sees time-spent fields that Tempo
 * may take over later. It then sends the search. On a Jira server the search goes straight to
 * JiraClient with startAt and maxResults; any other server type goes through the delta cache,
 * which needs a non-editor request with a source date. The inherited processResponse turns the
 * response into issues, and createIssuesPart adds start, size, total, JQL and cache context.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.Expand;
import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.customchart.SegmentDefinition;
import com.obvoto.atlassian.confluence.common.model.customchart.Series;
import com.obvoto.atlassian.confluence.common.model.deltacache.DeltaCacheInput;
import com.obvoto.atlassian.confluence.common.model.v2.CacheContextRequest;
import com.obvoto.atlassian.confluence.common.model.v2.CurrentDateTime;
import com.obvoto.atlassian.confluence.common.model.v2.IssueWithId;
import com.obvoto.atlassian.confluence.common.model.v2.IssuesPart;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.DeltaCacheManager;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalService;
import com.obvoto.atlassian.confluence.common.service.TempoService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.common.service.issues.IssuesHelper;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.model.ServerType;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class JqlSegmentOldRequestMaker extends JqlSegmentRequestMaker {

    private final JiraClient jiraClient;

    private final DeltaCacheManager deltaCacheManager;

    /**
     * Together with segmentKey, forms the delta cache key for this segment.
     */
    protected byte seriesNumber;

    protected String segmentKey;

    /**
     * Offset of the current page, copied into the IssuesPart rather than read from the search
     * results.
     */
    protected int startAt;

    protected int maxResults;

    JqlSegmentOldRequestMaker(ContextParameterService contextParameterService,
                              ServerTypeService serverTypeService,
                              JiraFieldService jiraFieldService,
                              RequestHelper requestHelper,
                              ParamsHelper paramsHelper,
                              TempoService tempoService,
                              IssuesHelper issuesHelper,
                              JiraClient jiraClient,
                              AsyncUtils asyncUtils,
                              JsmPortalService jsmPortalService,
                              JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
                              UserService userService,
                              DeltaCacheManager deltaCacheManager) {
        super(contextParameterService, serverTypeService, jiraFieldService, requestHelper, paramsHelper, tempoService,
            issuesHelper, asyncUtils, jsmPortalService, jsmPortalProjectPermissionsService, userService);
        this.jiraClient = jiraClient;
        this.deltaCacheManager = deltaCacheManager;
    }

    public CompletableFuture<IssuesPart> getJqlSegment(JsmFilter jsmFilter,
                                                       String simpleSearchJql,
                                                       Series series,
                                                       SegmentDefinition segment,
                                                       Structures structures,
                                                       CustomChartsParams customChartsParams,
                                                       byte seriesNumber,
                                                       String segmentKey,
                                                       CurrentDateTime currentTime,
                                                       Integer startAt,
                                                       Integer maxResults,
                                                       CacheContextRequest cacheContextRequest,
                                                       UIMPDetails uimpDetails) {
        // Must run first: prepareJql reads fields and aggregationsInfo, which the inherited common
        // step sets.
        prepareCommonOptions(seriesNumber, segmentKey, customChartsParams, currentTime, uimpDetails);

        prepareJql(structures, jsmFilter, simpleSearchJql, segment, series);
        prepareRequest();

        // startAt and maxResults are unboxed to int, so a null value throws NullPointerException
        // before any search. An IllegalArgumentException from makeRequest is thrown from this call
        // itself, not returned as a failed future.
        return makeRequest(startAt, maxResults, cacheContextRequest)
                .thenApply(processResponse());
    }

    protected void prepareCommonOptions(byte seriesNumber, String segmentKey,
                                        CustomChartsParams customChartsParams, CurrentDateTime currentTime,
                                        UIMPDetails uimpDetails) {
        // Runs the aggregation setup before storing the series number and segment key that
        // makeRequest later reads.
        super.prepareCommonOptions(customChartsParams, currentTime, uimpDetails);
        this.seriesNumber = seriesNumber;
        this.segmentKey = segmentKey;
    }

    CompletableFuture<SearchResults> makeRequest(int startAt, int maxResults, CacheContextRequest cacheContextRequest) {
        this.startAt = startAt;
        this.maxResults = maxResults;
        ServerType serverType = serverTypeService.getServerType();
        // Only SERVER takes the direct search path; every other server type, cloud included, takes
        // the cache path.
        if (serverType == ServerType.SERVER) {
            // Requests requestFields with an empty second list and versioned representations
            // expanded, paged by the caller's startAt and maxResults.
            return jiraClient.search(restrictedJql, requestFields, Collections.emptyList(),
                    Expand.create().withVersionedRepresentations(), startAt, maxResults, userId);
        } else {
            // The cache path needs three things: not being in editor mode, a cache context
            // request, and a source date on it.
            if (!isEditor && cacheContextRequest != null && cacheContextRequest.getSourceDate() != null) {
                // The cache input carries the JQL, request fields, JSM organizations and projects,
                // and a key made of seriesNumber, a dash and segmentKey; series 2 with key "open"
                // gives "2-open". startAt and maxResults are not passed on this path.
                return deltaCacheManager.getSearchResults(userId, cacheContextRequest, new DeltaCacheInput(restrictedJql,
                        requestFields, Collections.emptySet(), null, null, jsmOrganizations, jsmProjects,
                        seriesNumber + "-" + segmentKey));
            }
            // Reached on a non-server instance in editor mode, or when the cache request or its
            // source date is missing.
            throw new IllegalArgumentException("Delta cache request is not supported in editor mode or without source date.");
        }
    }

    @Override
    IssuesPart createIssuesPart(SearchResults searchResults, List<IssueWithId> issues) {
        // maxResults and total come from the search results, but startAt is the value this maker
        // sent; the cache context is copied as the search results carry it on either path.
        IssuesPart result = super.createIssuesPart(searchResults, issues);
        result.setMaxResults(searchResults.getMaxResults());
        result.setStartAt(startAt);
        result.setTotalIssues(searchResults.getTotal());
        result.setJql(restrictedJql);
        result.setCacheContext(searchResults.getCacheContext());
        return result;
    }
}
