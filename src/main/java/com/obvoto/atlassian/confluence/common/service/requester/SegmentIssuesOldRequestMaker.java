/*
 * Runs a paged issue search for segment charts and returns the issues as a SegmentsIssuesPart that
 * also carries paging and query details. getSegmentsIssues calls the inherited prepare steps in a
 * fixed order: common options, then JQL, then request. Those steps set restrictedJql,
 * requestFields, properties and userId, which makeRequest reads. makeRequest saves startAt in an
 * instance field, and the overridden populateResultObject copies that field into the result once
 * the response arrives. Concurrent requests on one instance would therefore overwrite each other's
 * offset. On SERVER the search goes to Jira or the hierarchy service; other server types are
 * served only through the delta cache.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.Expand;
import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.FieldOption;
import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.customchart.Series;
import com.obvoto.atlassian.confluence.common.model.deltacache.DeltaCacheInput;
import com.obvoto.atlassian.confluence.common.model.v2.CacheContextRequest;
import com.obvoto.atlassian.confluence.common.model.v2.CurrentDateTime;
import com.obvoto.atlassian.confluence.common.model.v2.IssueWithId;
import com.obvoto.atlassian.confluence.common.model.v2.SegmentsIssuesPart;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.DeltaCacheManager;
import com.obvoto.atlassian.confluence.common.service.ExternalDataService;
import com.obvoto.atlassian.confluence.common.service.IssueTypeHierarchyService;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalService;
import com.obvoto.atlassian.confluence.common.service.LaunchDarklyService;
import com.obvoto.atlassian.confluence.common.service.SettingsService;
import com.obvoto.atlassian.confluence.common.service.TempoService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.common.service.issues.IssuesHelper;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.model.ServerType;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class SegmentIssuesOldRequestMaker extends SegmentIssuesRequestMaker {

    protected final DeltaCacheManager deltaCacheManager;
    /**
     * Offset of the request in progress. makeRequest writes it and populateResultObject reads it
     * later, after the asynchronous search completes.
     */
    protected int startAt;

    SegmentIssuesOldRequestMaker(ExternalDataService externalDataService, JiraClient jiraClient, IssuesHelper issuesHelper, ContextParameterService contextParameterService, ServerTypeService serverTypeService, JiraFieldService jiraFieldService, RequestHelper requestHelper, ParamsHelper paramsHelper, LaunchDarklyService launchDarklyService, TempoService tempoService, SettingsService settingsService, IssueTypeHierarchyService issueTypeHierarchyService, DeltaCacheManager deltaCacheManager, AsyncUtils asyncUtils, JsmPortalService jsmPortalService, JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService, UserService userService) {
        super(externalDataService, jiraClient, issuesHelper, contextParameterService, serverTypeService, jiraFieldService, requestHelper, paramsHelper, launchDarklyService, tempoService, settingsService, issueTypeHierarchyService, asyncUtils, jsmPortalService, jsmPortalProjectPermissionsService, userService);
        this.deltaCacheManager = deltaCacheManager;
    }

    public CompletableFuture<SegmentsIssuesPart> getSegmentsIssues(Boolean parentHierarchy, JsmFilter jsmFilter, String simpleSearchJql, Structures structures, CustomChartsParams customChartsParams, CurrentDateTime currentDateTime, Integer startAt, Integer maxResults, CacheContextRequest cacheContextRequest, UIMPDetails uiMpDetails) {
        // The prepare calls must run in this order and before makeRequest, because each one fills
        // inherited fields that the next step and the request read.
        prepareCommonOptions(customChartsParams, currentDateTime, parentHierarchy, true, uiMpDetails);
        prepareJql(structures, jsmFilter, simpleSearchJql);
        prepareRequest(null);
        // Integer startAt and maxResults are unboxed to int here, so a null value throws
        // NullPointerException before any request is made.
        return makeRequest(startAt, maxResults, cacheContextRequest).thenApply(processResponse(new SegmentsIssuesPart()));
    }

    /**
     * Picks the search path by server type. The returned future feeds processResponse.
     */
    CompletableFuture<SearchResults> makeRequest(int startAt, int maxResults, CacheContextRequest cacheContextRequest) {
        this.startAt = startAt;
        if (serverTypeService.getServerType() == ServerType.SERVER) {
            // The hierarchy search runs only when both fetchParentHierarchy and isParentHierarchy
            // are true. It receives one getParentHierarchy value per entry of
            // parentHierarchySeries, in series order.
            return fetchParentHierarchy && this.isParentHierarchy ?
                    issueTypeHierarchyService.searchWithParents(this.restrictedJql, this.parentHierarchySeries.stream().map(Series::getParentHierarchy).collect(Collectors.toList()), startAt, maxResults, userId) :
                    jiraClient.search(this.restrictedJql, this.requestFields, this.properties, Expand.create().withVersionedRepresentations().withChangelog(this.changelogField), startAt, maxResults, userId);
        }
        // Outside SERVER, results come only from the delta cache, and only when not in editor mode
        // and the cache context has a source date. Otherwise the exception is thrown directly by
        // this method rather than returned as a failed future.
        if (!isEditor && cacheContextRequest != null && cacheContextRequest.getSourceDate() != null) {
            // Here the parent hierarchy list is passed whenever fetchParentHierarchy is true,
            // without also checking isParentHierarchy. The last DeltaCacheInput argument is null.
            return deltaCacheManager.getSearchResults(userId, cacheContextRequest, new DeltaCacheInput(this.restrictedJql, this.requestFields, this.properties, this.changelogField, fetchParentHierarchy ? this.parentHierarchySeries.stream().map(Series::getParentHierarchy).collect(Collectors.toList()) : null, jsmOrganizations, jsmProjects, null));
        } else {
            throw new IllegalArgumentException("Delta cache request is not supported in editor mode or without source date.");
        }
    }

    @Override
    void populateResultObject(SegmentsIssuesPart result, SearchResults searchResults, List<IssueWithId> issues, Map<String, Map<String, FieldOption>> segments) {
        super.populateResultObject(result, searchResults, issues, segments);
        // SegmentsIssuesPart only
        result.setMaxResults(searchResults.getMaxResults());
        // The offset comes from the value passed to makeRequest, not from searchResults.
        result.setStartAt(this.startAt);
        result.setTotalIssues(searchResults.getTotal());
        result.setExpression(searchResults.getExpression());
        // Falls back to the locally built restrictedJql when the response carries no JQL.
        result.setJql(searchResults.getJql() == null ? restrictedJql : searchResults.getJql());
        result.setCacheContext(searchResults.getCacheContext());
    }

}
