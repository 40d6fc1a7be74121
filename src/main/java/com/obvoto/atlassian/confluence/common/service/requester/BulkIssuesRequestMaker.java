/*
 * Fetches a set of issues by id in one Jira bulk call and turns the result into an IssuesPart.
 * bulkIssuesFetch first runs the inherited prepareCommonOptions and prepareRequest. Then
 * makeRequest reads the inherited fields uimpDetails, requestFields, properties and userId. It
 * unpacks the signed ids through IssuesIdsHelper and calls JiraClient. The asynchronous
 * SearchResults is mapped by the inherited processResponse, so the object carries per-call state
 * between these steps.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.signed.SignedIssueIds;
import com.obvoto.atlassian.confluence.common.model.v2.CurrentDateTime;
import com.obvoto.atlassian.confluence.common.model.v2.IssuesPart;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.TempoService;
import com.obvoto.atlassian.confluence.common.service.issues.IssuesHelper;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class BulkIssuesRequestMaker extends JqlSegmentRequestMaker {
  private final IssuesIdsHelper issuesIdsHelper;
  private final JiraClient jiraClient;

  /**
   * Package-private, so instances are created only from this package. The first seven dependencies
   * are passed to JqlSegmentRequestMaker.
   */
  BulkIssuesRequestMaker(ContextParameterService contextParameterService,
                         ServerTypeService serverTypeService,
                         JiraFieldService jiraFieldService,
                         RequestHelper requestHelper,
                         ParamsHelper paramsHelper, TempoService tempoService,
                         IssuesHelper issuesHelper, IssuesIdsHelper issuesIdsHelper,
                         JiraClient jiraClient) {
    super(contextParameterService, serverTypeService, jiraFieldService, requestHelper, paramsHelper, tempoService, issuesHelper);
    this.issuesIdsHelper = issuesIdsHelper;
    this.jiraClient = jiraClient;
  }

  public CompletableFuture<IssuesPart> bulkIssuesFetch(SignedIssueIds signedIssueIds,
                                                       CustomChartsParams customChartsParams,
                                                       CurrentDateTime currentTime,
                                                       UIMPDetails uimpDetails) {
    // The order matters: makeRequest reads inherited fields that this class never sets itself, so
    // both preparation calls must run before it.
    prepareCommonOptions(customChartsParams, currentTime, uimpDetails);
    prepareRequest();
    // processResponse() runs once here and returns the function applied to the SearchResults when
    // the future completes. If the fetch fails, that function is skipped and the returned future
    // completes exceptionally.
    return makeRequest(signedIssueIds).thenApply(processResponse());
  }

  CompletableFuture<SearchResults> makeRequest(SignedIssueIds signedIssueIds) {
    // Takes the inherited uimpDetails field, not a parameter, when turning the signed ids into
    // plain issue id strings.
    List<String> issueIds = issuesIdsHelper.unpackIssueIds(signedIssueIds, uimpDetails);
    return jiraClient.bulkFetchIssues(requestFields, properties, issueIds, null, userId);
  }
}
