/*
 * Loads one page of issue ids for a chart's segments. getSegmentsIssueIds first runs the inherited
 * preparation steps (common options, then JQL), then makeRequest runs a JQL search through
 * jiraClient. processResponse turns the search results into an IssueIdsPart through
 * issuesIdsHelper. makeRequest stores the caller's page token and limit in fields, and
 * processResponse reads them back. That makes each instance stateful: makeRequest must run before
 * processResponse, and overlapping requests must not share one instance.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.v2.IssueIdsPart;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.IssueTypeHierarchyService;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalService;
import com.obvoto.atlassian.confluence.common.service.LaunchDarklyService;
import com.obvoto.atlassian.confluence.common.service.SettingsService;
import com.obvoto.atlassian.confluence.common.service.TempoService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.service.ServerTypeService;
import com.obvoto.microapp.platform.common.util.Constants;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public class SegmentIssueIdsRequestMaker extends SegmentIssuesCommonRequestMaker {

    protected final JiraClient jiraClient;
    protected final IssuesIdsHelper issuesIdsHelper;
    /**
     * Per-request state. makeRequest writes both fields and processResponse reads them. Before any
     * call they hold their defaults, null and 0.
     */
    private String nextPageToken;
    private int maxResults;

    /**
     * Package-private, so only code in this package, such as RequestManager, can construct it.
     */
    SegmentIssueIdsRequestMaker(
            JiraClient jiraClient,
            ContextParameterService contextParameterService,
            ServerTypeService serverTypeService,
            JiraFieldService jiraFieldService,
            RequestHelper requestHelper,
            ParamsHelper paramsHelper,
            LaunchDarklyService launchDarklyService,
            TempoService tempoService,
            SettingsService settingsService,
            IssueTypeHierarchyService issueTypeHierarchyService,
            IssuesIdsHelper issuesIdsHelper,
            AsyncUtils asyncUtils,
            JsmPortalService jsmPortalService,
            JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
            UserService userService
    ) {
        super(
                contextParameterService,
                serverTypeService,
                jiraFieldService,
                requestHelper,
                paramsHelper,
                launchDarklyService,
                tempoService,
                settingsService,
                issueTypeHierarchyService,
                asyncUtils,
                jsmPortalService,
                jsmPortalProjectPermissionsService,
                userService
        );

        this.jiraClient = jiraClient;
        this.issuesIdsHelper = issuesIdsHelper;
    }

    /**
     * maxResults is an Integer but makeRequest takes an int. A null maxResults therefore throws
     * NullPointerException on unboxing, before any search is sent.
     */
    public CompletableFuture<IssueIdsPart> getSegmentsIssueIds(
            JsmFilter jsmFilter,
            String simpleSearchJql,
            Structures structures,
            CustomChartsParams customChartsParams,
            Integer maxResults,
            String nextPageToken,
            UIMPDetails uimpDetails
    ) {
        // Both preparation calls run before makeRequest, which reads the inherited restrictedJql
        // and userId fields.
        prepareCommonOptions(customChartsParams, null, false, false, uimpDetails);
        prepareJql(structures, jsmFilter, simpleSearchJql);

        // Java evaluates makeRequest(...) before the argument processResponse(), so the fields are
        // already set when toIssueIdsPart receives them. The returned function is built at this
        // point, not when the search completes.
        return makeRequest(nextPageToken, maxResults)
                .thenApply(processResponse());
    }

    /**
     * The search always asks Jira for Constants.MAX_ISSUE_IDS results. The caller's maxResults
     * does not reach the search; it is only stored for toIssueIdsPart.
     */
    CompletableFuture<SearchResults> makeRequest(String nextPageToken, int maxResults) {
        this.nextPageToken = nextPageToken;
        this.maxResults = maxResults;

        return jiraClient.searchIssuesJql(
                restrictedJql,
                null,
                null,
                null,
                nextPageToken,
                Constants.MAX_ISSUE_IDS,
                userId
        );
    }

    /**
     * The field values are read at the moment this method is called, not when the returned
     * function runs. Calling it before makeRequest would pass maxResults 0 and a null token.
     */
    Function<SearchResults, IssueIdsPart> processResponse() {
        return issuesIdsHelper.toIssueIdsPart(
                maxResults,
                nextPageToken,
                uimpDetails,
                restrictedJql,
                userId
        );
    }

}
