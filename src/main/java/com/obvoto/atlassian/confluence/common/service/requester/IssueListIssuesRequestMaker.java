/*
 * Maps Jira search results into an IssuesPart for an issue list and serves as the base of the
 * paging variants. The function built by processResponse creates a fresh ExternalDataCache for
 * each results object. When needed it loads the request channel type property onto each issue,
 * then converts every issue with issuesHelper.createIssue using that one cache. createResultObject
 * builds the result: the three-argument overload calls the two-argument one and then copies any
 * Insight workspace URLs gathered in the cache into ExternalData. The query, fields, requested
 * fields and user come from the preparation steps of the parent class, which must run first.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.v2.ExternalData;
import com.obvoto.atlassian.confluence.common.model.v2.IssueWithId;
import com.obvoto.atlassian.confluence.common.model.v2.IssuesPart;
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

public class IssueListIssuesRequestMaker extends IssueListIssuesCommonRequestMaker {

    protected int startAt;
    /**
     * Used with jiraClient and serverTypeService to build the ExternalDataCache for each response.
     */
    protected ExternalDataService externalDataService;
    protected final IssuesHelper issuesHelper;

    IssueListIssuesRequestMaker(ExternalDataService externalDataService,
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
        super(jiraClient, serverTypeService, jiraFieldService, requestHelper, paramsHelper, asyncUtils,
                jsmPortalService, jsmPortalProjectPermissionsService, userService);
        this.externalDataService = externalDataService;
        this.issuesHelper = issuesHelper;
    }


    protected Function<SearchResults, IssuesPart> processResponse() {
       return searchResults -> {
           // Built inside the lambda, so each mapped page gets its own cache and the workspace
           // URLs reported belong to that page only.
           ExternalDataCache externalDataCache = new ExternalDataCache(externalDataService, jiraClient, serverTypeService);
           // On Confluence, if a requested field has schema type "request.channel.type", the
           // property is fetched for all issues in parallel. join waits for all fetches before
           // conversion, and any failed fetch fails the whole mapping.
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
                                               if (property != null) {
                                                   String value = property.get("value");
                                                   Map<String, Object> updatedProperties = new LinkedHashMap<>();
                                                   updatedProperties.put("request.channel.type", value);
                                                   // Overwrites the issue's properties with this single
                                                   // entry, dropping any others.
                                                   issue.setProperties(updatedProperties);
                                               }
                                           }
                                   ))
                           .toArray(CompletableFuture[]::new)).join();
               }
           }
           // Every issue is converted with the same cache, which createResultObject then reads the
           // workspace URLs from.
           List<IssueWithId> issueWithIds = searchResults.getIssues().stream()
                   .map(issue -> issuesHelper.createIssue(issue, fields, userId, externalDataCache))
                   .collect(Collectors.toList());

           // Goes through the three-argument overload, which calls the two-argument one by virtual
           // dispatch, so a subclass override such as the paged variant adds its fields.
           return createResultObject(searchResults, issueWithIds, externalDataCache);
       };
    }

    /**
     * ExternalData is only attached when the cache holds at least one workspace URL. An
     * ExternalData already present from the two-argument result is reused rather than replaced.
     */
    IssuesPart createResultObject(SearchResults searchResults, List<IssueWithId> issues, ExternalDataCache externalDataCache) {
        IssuesPart result = createResultObject(searchResults, issues);

        if (externalDataCache != null) {
            Map<String, String> workspaceUrls = externalDataCache.getInsightFieldWorkspaceUrls();
            if (workspaceUrls != null && !workspaceUrls.isEmpty()) {
                ExternalData externalData = result.getExternalData() != null ? result.getExternalData() : new ExternalData();
                externalData.setInsightObjectsWorkspaceUrls(workspaceUrls);
                result.setExternalData(externalData);
            }
        }

        return result;
    }

    /**
     * Base result with only trace id, requested fields and issues; paging and JQL are left to
     * overrides.
     */
    IssuesPart createResultObject(SearchResults searchResults, List<IssueWithId> issues) {
        IssuesPart result = new IssuesPart();
        result.setAtlTraceId(searchResults.getAtlTraceId());
        result.setRequestedFields(requestFields);
        result.setIssues(issues);

        return result;
    }
}
