/*
 * Fetches one page of issue ids for an issue list. getIssueListIssueIds first prepares the shared
 * options and JQL through the parent class, then searches Jira with the restricted JQL and page
 * token. IssuesIdsHelper then turns the search results into an IssueIdsPart. The order is
 * required: makeRequest reads restrictedJql and userId set by the preparation steps, and
 * processResponse reads the page values that makeRequest stores in fields. Those fields hold the
 * state of one request at a time.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.issuelist.IssueListParams;
import com.obvoto.atlassian.confluence.common.model.issuelist.OrderBy;
import com.obvoto.atlassian.confluence.common.model.issuelist.QuickFilters;
import com.obvoto.atlassian.confluence.common.model.v2.IssueIdsPart;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.service.ServerTypeService;
import com.obvoto.microapp.platform.common.util.Constants;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public class IssueListIssueIdsRequestMaker extends IssueListIssuesCommonRequestMaker {

	protected final JiraClient jiraClient;
	protected final IssuesIdsHelper issuesIdsHelper;
	/**
	 * Set by makeRequest and read by processResponse when it builds the response converter.
	 */
	private String nextPageToken;
	private int maxResults;

	IssueListIssueIdsRequestMaker(JiraClient jiraClient,
								  ServerTypeService serverTypeService,
								  JiraFieldService jiraFieldService,
								  RequestHelper requestHelper,
								  ParamsHelper paramsHelper,
								  IssuesIdsHelper issuesIdsHelper,
								  AsyncUtils asyncUtils,
								  JsmPortalService jsmPortalService,
								  JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
								  UserService userService) {
		super(jiraClient, serverTypeService, jiraFieldService, requestHelper, paramsHelper, asyncUtils, jsmPortalService, jsmPortalProjectPermissionsService, userService);
		this.jiraClient = jiraClient;
		this.issuesIdsHelper = issuesIdsHelper;
	}

	/**
	 * maxResults is unboxed into an int when passed to makeRequest, so it must be non-null.
	 * processResponse() is evaluated right after makeRequest returns, before the search completes,
	 * so it captures the page values just stored.
	 */
	public CompletableFuture<IssueIdsPart> getIssueListIssueIds(JsmFilter jsmFilter, QuickFilters restrictedQuickFilters, boolean restrictQuickFilters, OrderBy orderBy, String simpleSearchJql, Structures structures, IssueListParams issueListParams, Integer maxResults, String nextPageToken, UIMPDetails uimpDetails) {
		prepareCommonOptions(issueListParams, uimpDetails);

		prepareJql(structures, jsmFilter, restrictedQuickFilters, restrictQuickFilters, orderBy, simpleSearchJql);

		return makeRequest(nextPageToken, maxResults)
			.thenApply(processResponse());
	}

	CompletableFuture<SearchResults> makeRequest(String nextPageToken, int maxResults) {
		this.nextPageToken = nextPageToken;
		this.maxResults = maxResults;
		// The search uses Constants.MAX_ISSUE_IDS as its page size. maxResults only reaches the
		// helper that builds the result.
		return jiraClient.searchIssuesJql(restrictedJql, null, null, null, nextPageToken, Constants.MAX_ISSUE_IDS, userId);
	}

	Function<SearchResults, IssueIdsPart> processResponse() {
		// The helper receives the page values, user and restricted JQL alongside the search
		// results it will convert.
		return issuesIdsHelper.toIssueIdsPart(maxResults, nextPageToken, uimpDetails, restrictedJql, userId);
	}

}
