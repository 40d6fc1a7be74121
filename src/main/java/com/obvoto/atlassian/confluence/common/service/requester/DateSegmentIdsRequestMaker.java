/*
 * Fetches one page of issue IDs for a date-time segmented chart. getDateTimeSegmentIds runs the
 * inherited option and JQL preparation, then searches Jira with the restricted JQL and a page
 * token. IssuesIdsHelper turns the search results into an IssueIdsPart. The page token and size
 * are kept in fields between makeRequest and processResponse, so calls on one instance must not
 * overlap.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.v2.CurrentDateTime;
import com.obvoto.atlassian.confluence.common.model.v2.IssueIdsPart;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalService;
import com.obvoto.atlassian.confluence.common.service.TempoService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.service.ServerTypeService;
import com.obvoto.microapp.platform.common.util.Constants;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public class DateSegmentIdsRequestMaker extends DateSegmentsCommonRequestMaker {

  private final JiraClient jiraClient;
  private final IssuesIdsHelper issuesIdsHelper;

  /**
   * Set by makeRequest and read by processResponse, so they always hold the values of the latest
   * makeRequest call.
   */
  private String nextPageToken;
  private int maxResults;

  DateSegmentIdsRequestMaker(ContextParameterService contextParameterService, ServerTypeService serverTypeService,
      JiraFieldService jiraFieldService, RequestHelper requestHelper,
      ParamsHelper paramsHelper, TempoService tempoService, JiraClient jiraClient, IssuesIdsHelper issuesIdsHelper,
      AsyncUtils asyncUtils, JsmPortalService jsmPortalService,
      JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService, UserService userService) {

    super(contextParameterService, serverTypeService, jiraFieldService, requestHelper, paramsHelper, tempoService,
        asyncUtils, jsmPortalService, jsmPortalProjectPermissionsService, userService);
    this.jiraClient = jiraClient;
    this.issuesIdsHelper = issuesIdsHelper;
  }

  public CompletableFuture<IssueIdsPart> getDateTimeSegmentIds(JsmFilter jsmFilter,
      String simpleSearchJql, String id, Structures structures, CustomChartsParams customChartsParams,
      CurrentDateTime currentTime, int maxResults, String nextPageToken, UIMPDetails uimpDetails) {
    // Order matters: prepareJql reads fields, segmentIds and customChartsParams set by
    // prepareCommonOptions. prepareRequest is not called, so requestFields, properties and
    // seriesFields stay unset; only restrictedJql and userId are used downstream.
    prepareCommonOptions(id, customChartsParams, currentTime, uimpDetails);
    prepareJql(structures, jsmFilter, simpleSearchJql);
    // Java evaluates makeRequest before the argument processResponse(), so the helper function is
    // built with the maxResults and nextPageToken just stored.
    return makeRequest(nextPageToken, maxResults).thenApply(processResponse());
  }

  CompletableFuture<SearchResults> makeRequest(String nextPageToken, int maxResults) {
    this.nextPageToken = nextPageToken;
    this.maxResults = maxResults;
    // The page size sent to Jira is always Constants.MAX_ISSUE_IDS; the caller's maxResults only
    // reaches toIssueIdsPart.
    return jiraClient.searchIssuesJql(restrictedJql, null, null, null, nextPageToken, Constants.MAX_ISSUE_IDS, userId);
  }

  Function<SearchResults, IssueIdsPart> processResponse() {
    // The arguments are read now, not when the function runs, so a later makeRequest on this
    // instance does not change this function.
    return issuesIdsHelper.toIssueIdsPart(maxResults, nextPageToken, uimpDetails, restrictedJql, userId);
  }


}
