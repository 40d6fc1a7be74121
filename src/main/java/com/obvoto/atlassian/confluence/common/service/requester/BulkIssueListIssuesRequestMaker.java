/*
 * Fetches issue-list issues in bulk from a signed set of issue ids and returns them in the order
 * those ids were given. bulkIssuesFetch prepares the inherited options and request, unpacks the
 * ids with IssuesIdsHelper, and asks JiraClient for the issues with versioned representations. The
 * response is reordered to match the signed ids before the parent's processResponse builds the
 * IssuesPart.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.Expand;
import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.Issue;
import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.issuelist.IssueListParams;
import com.obvoto.atlassian.confluence.common.model.signed.SignedIssueIds;
import com.obvoto.atlassian.confluence.common.model.v2.IssuesPart;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.ExternalDataService;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.common.service.issues.IssuesHelper;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;

public class BulkIssueListIssuesRequestMaker extends IssueListIssuesRequestMaker {

    /**
     * This turns signed ids into plain issue ids, checked against the inherited uimpDetails.
     */
    protected final IssuesIdsHelper issuesIdsHelper;

    BulkIssueListIssuesRequestMaker(ExternalDataService externalDataService,
                                    JiraClient jiraClient,
                                    IssuesHelper issuesHelper,
                                    ServerTypeService serverTypeService,
                                    JiraFieldService jiraFieldService,
                                    RequestHelper requestHelper,
                                    ParamsHelper paramsHelper,
                                    IssuesIdsHelper issuesIdsHelper,
                                    AsyncUtils asyncUtils,
                                    JsmPortalService jsmPortalService,
                                    JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
                                    UserService userService) {
        super(externalDataService, jiraClient, issuesHelper, serverTypeService, jiraFieldService, requestHelper, paramsHelper, asyncUtils, jsmPortalService, jsmPortalProjectPermissionsService, userService);
        this.issuesIdsHelper = issuesIdsHelper;
    }

    public CompletableFuture<IssuesPart> bulkIssuesFetch(SignedIssueIds signedIssueIds, IssueListParams issueListParams, UIMPDetails uimpDetails) {
        prepareCommonOptions(issueListParams, uimpDetails);
        // The calls run in order: options, then request fields, then the fetch. makeRequest reads
        // requestFields, properties, uimpDetails and userId, which the earlier steps leave in
        // inherited state.
        prepareRequest();
        return makeRequest(signedIssueIds).thenApply(processResponse(signedIssueIds));
    }

    CompletableFuture<SearchResults> makeRequest(SignedIssueIds signedIssueIds) {
        List<String> issueIds = issuesIdsHelper.unpackIssueIds(signedIssueIds, uimpDetails);
        // Asks for versioned representations of the fields, together with the inherited
        // requestFields and properties, as the inherited userId.
        return jiraClient.bulkFetchIssues(requestFields, properties, issueIds, Expand.create().withVersionedRepresentations(), userId);
    }

    protected Function<SearchResults, IssuesPart> processResponse(SignedIssueIds signedIssueIds) {
        return searchResults -> {
            // Issues are keyed by String.valueOf(id). A lookup hits only when an entry from
            // getIssueIds() is an equal string. If two returned issues share an id, toMap throws
            // IllegalStateException.
            Map<String, Issue> issuesMap = searchResults.getIssues().stream().collect(Collectors.toMap(issue -> String.valueOf(issue.getId()), Function.identity()));
            // Restores the requested order and drops ids that Jira did not return. Requested 3, 1,
            // 2 with only 1 and 3 returned gives [3, 1].
            List<Issue> issues = signedIssueIds.getIssueIds()
                    .stream().map(issuesMap::get)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            // The issues in searchResults are replaced with the reordered list before the parent's
            // processResponse reads them.
            searchResults.setIssues(issues);
            return super.processResponse().apply(searchResults);
        };
    }

}
