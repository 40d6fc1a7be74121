/*
 * Fetches one known set of issues for segment charts with a single bulk Jira call instead of a JQL
 * search. bulkSegmentIssuesFetch first runs the inherited preparation steps, then makeRequest,
 * then the inherited processResponse. makeRequest reads instance state such as uimpDetails,
 * requestFields, properties, changelogField and userId. The preparation calls therefore have to
 * run first on the same instance. Because that state lives in fields, concurrent calls on one
 * instance would overwrite each other's settings.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.Expand;
import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.SegmentField;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.signed.SignedIssueIds;
import com.obvoto.atlassian.confluence.common.model.v2.CurrentDateTime;
import com.obvoto.atlassian.confluence.common.model.v2.SegmentsIssuesPart;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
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
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class BulkSegmentIssuesRequestMaker extends SegmentIssuesRequestMaker {

    /**
     * Unpacks the SignedIssueIds given to makeRequest into plain issue id strings, using the
     * uimpDetails of the current call.
     */
    protected final IssuesIdsHelper issuesIdsHelper;

    /**
     * Package-private constructor. It passes every shared collaborator to the parent and keeps
     * only issuesIdsHelper itself.
     */
    BulkSegmentIssuesRequestMaker(
            ExternalDataService externalDataService, JiraClient jiraClient, IssuesHelper issuesHelper,
            ContextParameterService contextParameterService, ServerTypeService serverTypeService,
            JiraFieldService jiraFieldService, RequestHelper requestHelper, ParamsHelper paramsHelper,
            LaunchDarklyService launchDarklyService, TempoService tempoService, SettingsService settingsService,
            IssueTypeHierarchyService issueTypeHierarchyService, IssuesIdsHelper issuesIdsHelper, AsyncUtils asyncUtils,
            JsmPortalService jsmPortalService,
            JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
            UserService userService) {
        super(externalDataService, jiraClient, issuesHelper, contextParameterService, serverTypeService,
                jiraFieldService, requestHelper, paramsHelper, launchDarklyService, tempoService, settingsService,
                issueTypeHierarchyService, asyncUtils, jsmPortalService, jsmPortalProjectPermissionsService,
                userService);
        this.issuesIdsHelper = issuesIdsHelper;
    }

    public CompletableFuture<SegmentsIssuesPart> bulkSegmentIssuesFetch(
            SignedIssueIds signedIssueIds, CustomChartsParams customChartsParams,
            List<SegmentField> definedSeriesFields, CurrentDateTime currentTime, UIMPDetails uimpDetails) {
        // Preparation must come before makeRequest because makeRequest reads the fields it fills.
        // The two false flags are passed through to the inherited method unchanged.
        prepareCommonOptions(customChartsParams, currentTime, false, false, uimpDetails);
        prepareRequest(definedSeriesFields);
        // Each call collects the response into a fresh SegmentsIssuesPart, so results from
        // separate calls are never merged.
        return makeRequest(signedIssueIds)
                .thenApply(processResponse(new SegmentsIssuesPart()));
    }

    CompletableFuture<SearchResults> makeRequest(SignedIssueIds signedIssueIds) {
        // The ids are unpacked synchronously, before the asynchronous Jira call starts. Any
        // failure while unpacking is thrown to the caller directly rather than through the
        // returned future.
        List<String> issueIds = issuesIdsHelper.unpackIssueIds(signedIssueIds, uimpDetails);
        // The expand asks for the changelog of changelogField and for versioned representations.
        // The call runs under userId, which comes from the current call's preparation.
        return jiraClient.bulkFetchIssues(
                requestFields, properties, issueIds,
                Expand.create().withChangelog(changelogField).withVersionedRepresentations(),
                userId);
    }

}
