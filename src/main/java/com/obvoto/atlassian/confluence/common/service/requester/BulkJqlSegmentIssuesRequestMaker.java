/*
 * Fetches the issues behind a JQL-based chart segment from a signed set of issue ids.
 * bulkIssuesFetch prepares the inherited chart options and request, then unpacks the ids with
 * IssuesIdsHelper. It fetches those issues through JiraClient with versioned representations and
 * passes the result to the parent's processResponse unchanged.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.Expand;
import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.signed.SignedIssueIds;
import com.obvoto.atlassian.confluence.common.model.v2.CurrentDateTime;
import com.obvoto.atlassian.confluence.common.model.v2.IssuesPart;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalService;
import com.obvoto.atlassian.confluence.common.service.TempoService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.common.service.issues.IssuesHelper;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class BulkJqlSegmentIssuesRequestMaker extends JqlSegmentRequestMaker {

    private final IssuesIdsHelper issuesIdsHelper;
    /**
     * The parent constructor is not given a JiraClient, so this class keeps its own client for the
     * bulk fetch.
     */
    private final JiraClient jiraClient;

    BulkJqlSegmentIssuesRequestMaker(ContextParameterService contextParameterService,
                                     ServerTypeService serverTypeService,
                                     JiraFieldService jiraFieldService,
                                     RequestHelper requestHelper,
                                     ParamsHelper paramsHelper,
                                     TempoService tempoService,
                                     IssuesHelper issuesHelper,
                                     IssuesIdsHelper issuesIdsHelper,
                                     JiraClient jiraClient,
                                     AsyncUtils asyncUtils,
                                     JsmPortalService jsmPortalService,
                                     JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
                                     UserService userService) {
        super(contextParameterService, serverTypeService, jiraFieldService, requestHelper, paramsHelper, tempoService, issuesHelper, asyncUtils, jsmPortalService, jsmPortalProjectPermissionsService, userService);
        this.issuesIdsHelper = issuesIdsHelper;
        this.jiraClient = jiraClient;
    }

    public CompletableFuture<IssuesPart> bulkIssuesFetch(SignedIssueIds signedIssueIds, CustomChartsParams customChartsParams, CurrentDateTime currentTime, UIMPDetails uimpDetails) {
        // This runs before prepareRequest and makeRequest, which read the inherited requestFields,
        // properties, uimpDetails and userId.
        prepareCommonOptions(customChartsParams, currentTime, uimpDetails);
        prepareRequest();
        // The response is not reordered here, so the issues keep the order in which
        // bulkFetchIssues returns them. The issue-list bulk variant, by contrast, sorts them to
        // match the signed ids.
        return makeRequest(signedIssueIds).thenApply(processResponse());
    }

    CompletableFuture<SearchResults> makeRequest(SignedIssueIds signedIssueIds) {
        // Signed ids are unpacked against the inherited uimpDetails. The fetch then requests
        // exactly those ids instead of running a JQL search.
        List<String> issueIds = issuesIdsHelper.unpackIssueIds(signedIssueIds, uimpDetails);
        return jiraClient.bulkFetchIssues(requestFields, properties, issueIds, Expand.create().withVersionedRepresentations(), userId);
    }
}
