/*
 * Fetches one offset-paged page of issues for an issue list and turns it into an IssuesPart.
 * getIssues runs the inherited preparation steps in a fixed order, which fill the instance fields
 * restrictedJql, requestFields, properties, fields and userId. makeRequest then records the paging
 * values on the instance and calls jiraClient.search, and the function built by processResponse
 * maps the results. The mapping reads startAt from the instance rather than from the response, so
 * calling makeRequest again on the same instance before a response is mapped changes the startAt
 * reported for it.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.Expand;
import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.issuelist.IssueListParams;
import com.obvoto.atlassian.confluence.common.model.issuelist.OrderBy;
import com.obvoto.atlassian.confluence.common.model.issuelist.QuickFilters;
import com.obvoto.atlassian.confluence.common.model.v2.IssueWithId;
import com.obvoto.atlassian.confluence.common.model.v2.IssuesPart;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.ExternalDataService;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.common.service.issues.IssuesHelper;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ExternalDataCache;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.model.AtlassianProduct;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;

public class IssueListIssuesOldRequestMaker extends IssueListIssuesRequestMaker  {

    /**
     * Hides the parent's startAt field; makeRequest sets this one, and processResponse and
     * createResultObject in this class read it.
     */
    protected int startAt;
    protected int maxResults;

    IssueListIssuesOldRequestMaker(ExternalDataService externalDataService,
                                          JiraClient jiraClient,
                                          IssuesHelper issuesHelper,
                                          ServerTypeService serverTypeService,
                                          JiraFieldService jiraFieldService,
                                          RequestHelper requestHelper,
                                          ParamsHelper paramsHelper,
                                          AsyncUtils asyncUtils,
                                          JsmPortalService jsmPortalService,
                                          JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
                                          UserService userService) {
        super(externalDataService, jiraClient, issuesHelper, serverTypeService, jiraFieldService, requestHelper, paramsHelper, asyncUtils,
                jsmPortalService, jsmPortalProjectPermissionsService, userService);
    }

    /**
     * Searches with the JQL, fields and properties left by the preparation steps and asks for
     * versioned field representations; startAt is a zero-based offset, so startAt 50 with
     * maxResults 50 asks for the second page of fifty issues.
     */
    CompletableFuture<SearchResults> makeRequest(int startAt, int maxResults) {

        // Stored before the call because the mapping function runs later and reports this.startAt,
        // not a value taken from the response.
        this.startAt = startAt;
        this.maxResults = maxResults;

        return jiraClient.search(
                restrictedJql,
                requestFields,
                properties,
                Expand.create()
                        .withVersionedRepresentations(),
                startAt,
                maxResults,
                userId
        );
    }

    /**
     * Unlike the parent, one ExternalDataCache is created when processResponse is called and is
     * shared by every results object the returned function maps. The IssuesPart is also built here
     * directly without createResultObject, so requestedFields and external data are not set on it.
     */
    @Override
    protected Function<SearchResults, IssuesPart> processResponse() {
        ExternalDataCache externalDataCache = new ExternalDataCache(externalDataService, jiraClient, serverTypeService);
        return searchResults -> {

            // Only on Confluence with known fields: if any requested field has schema type
            // "request.channel.type", that property is fetched for every issue in parallel. join
            // blocks until all fetches finish, so each issue carries it before createIssue runs.
            // One failed fetch makes join throw and fails the returned future.
            if (AtlassianProduct.CONFLUENCE.equals(serverTypeService.getProductType())
                    && fields != null) {
                boolean isAnyRequestChannelTypeField = fields.stream()
                        .filter(s -> s.getSchema() != null)
                        .anyMatch(s -> "request.channel.type".equals(s.getSchema().getType()));
                if (isAnyRequestChannelTypeField) {
                    CompletableFuture.allOf(searchResults.getIssues().stream()
                            .map(issue -> jiraClient.getIssueProperty(issue.getKey(), "request.channel.type", userId)
                                    .thenAccept(
                                            propertyResult -> {
                                                // An issue without the property comes back as null.
                                                Map<String, String> property = propertyResult == null ? null : (Map<String, String>) propertyResult.get("value");
                                                // The property payload nests the value twice; for
                                                // example {"value": {"value": "portal"}} gives
                                                // "portal".
                                                if (property != null) {
                                                    String value = property.get("value");
                                                    Map<String, Object> updatedProperties = new LinkedHashMap<>();
                                                    updatedProperties.put("request.channel.type", value);
                                                    // Replaces the issue's whole property map with this
                                                    // single-entry map, so any other properties returned
                                                    // by the search are dropped.
                                                    issue.setProperties(updatedProperties);
                                                }
                                            }
                                    ))
                            .toArray(CompletableFuture[]::new)).join();
                }
            }

            IssuesPart result = new IssuesPart();
            result.setAtlTraceId(searchResults.getAtlTraceId());
            result.setMaxResults(searchResults.getMaxResults());
            // Taken from the instance because the response does not report startAt here.
            result.setStartAt(startAt);
            result.setTotalIssues(searchResults.getTotal());
            result.setIssues(
                    searchResults.getIssues().stream()
                            .map(issue -> issuesHelper.createIssue(issue, fields, userId, externalDataCache))
                            .collect(Collectors.toList()));

            // Always the restricted query sent, unlike createResultObject, which prefers the JQL
            // returned in the response.
            result.setJql(restrictedJql);
            return result;
        };
    }

    /**
     * The three preparation calls must run in this order and before makeRequest, since each fills
     * instance fields the next steps read. startAt and maxResults are unboxed for makeRequest, so
     * null for either throws NullPointerException. processResponse() runs while the chain is
     * built, before the search completes.
     */
    public CompletableFuture<IssuesPart> getIssues(JsmFilter jsmFilter,
                                                   QuickFilters restrictedQuickFilters,
                                                   boolean restrictQuickFilters,
                                                   OrderBy orderBy,
                                                   String simpleSearchJql,
                                                   Structures structures,
                                                   IssueListParams issueListParams,
                                                   Integer startAt,
                                                   Integer maxResults,
                                                   UIMPDetails uimpDetails) {


        prepareCommonOptions(issueListParams, uimpDetails);
        prepareJql(structures, jsmFilter, restrictedQuickFilters, restrictQuickFilters, orderBy, simpleSearchJql);
        prepareRequest();
        return makeRequest(startAt, maxResults)
                .thenApply(processResponse());
    }

    /**
     * Adds paging totals and JQL to the parent's base object (trace id, requested fields, issues).
     * It is reached through the parent's three-argument createResultObject, not from
     * processResponse in this class. The JQL from the response wins when present, and
     * restrictedJql is used otherwise.
     */
    @Override
    IssuesPart createResultObject(SearchResults searchResults, List<IssueWithId> issues) {
        IssuesPart result = super.createResultObject(searchResults, issues);
        result.setMaxResults(searchResults.getMaxResults());
        result.setStartAt(startAt);
        result.setTotalIssues(searchResults.getTotal());
        result.setJql(searchResults.getJql() == null ? restrictedJql : searchResults.getJql());

        return result;
    }
}
