/*
 * Fetches one page of issue ids for a chart segment, with a separate converter when only ids and
 * keys are needed. getJqlSegmentIds runs the inherited steps in a fixed order: common options,
 * then request fields, then JQL. As a result, the time-spent fields handed to Tempo are already
 * removed from fields when the filtered JQL is built. makeRequest records the page token, page
 * size and withIssues on the instance, and processResponse reads them to pick the converter, so it
 * must run after makeRequest.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.customchart.SegmentDefinition;
import com.obvoto.atlassian.confluence.common.model.customchart.Series;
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

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.springframework.util.CollectionUtils;

public class JqlSegmentIdsRequestMaker extends JqlSegmentCommonRequestMaker {

    private final JiraClient jiraClient;

    private final IssuesIdsHelper issuesIdsHelper;

    /**
     * Page token and page size from the latest makeRequest, passed on to the response converter.
     */
    private String nextPageToken;

    private int maxResults;

    /**
     * True when the search asks Jira only for id and key; it picks the converter in
     * processResponse.
     */
    private boolean withIssues;

    JqlSegmentIdsRequestMaker(ContextParameterService contextParameterService,
                              ServerTypeService serverTypeService,
                              JiraFieldService jiraFieldService,
                              RequestHelper requestHelper,
                              ParamsHelper paramsHelper,
                              TempoService tempoService,
                              JiraClient jiraClient,
                              IssuesIdsHelper issuesIdsHelper,
                              AsyncUtils asyncUtils,
                              JsmPortalService jsmPortalService,
                              JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
                              UserService userService) {
        super(contextParameterService, serverTypeService, jiraFieldService, requestHelper, paramsHelper, tempoService,
                asyncUtils, jsmPortalService, jsmPortalProjectPermissionsService, userService);
        this.jiraClient = jiraClient;
        this.issuesIdsHelper = issuesIdsHelper;
    }

    public CompletableFuture<IssueIdsPart> getJqlSegmentIds(JsmFilter jsmFilter,
                                                            String simpleSearchJql,
                                                            Series series,
                                                            SegmentDefinition segment,
                                                            Structures structures,
                                                            CustomChartsParams customChartsParams,
                                                            CurrentDateTime currentTime,
                                                            Integer maxResults,
                                                            String nextPageToken,
                                                            UIMPDetails uimpDetails) {
        // Order matters: prepareRequest dereferences fields set here, and prepareJql then builds
        // the JQL from the already trimmed field list.
        prepareCommonOptions(customChartsParams, currentTime, uimpDetails);
        prepareRequest();
        prepareJql(structures, jsmFilter, simpleSearchJql, segment, series);

        // The receiver makeRequest(...) is evaluated before the argument processResponse(), so
        // withIssues is set by the time the converter is chosen. A null maxResults throws
        // NullPointerException when unboxed to int here.
        return makeRequest(nextPageToken, maxResults)
                .thenApply(processResponse());
    }

    CompletableFuture<SearchResults> makeRequest(String nextPageToken, int maxResults) {
        this.nextPageToken = nextPageToken;
        this.maxResults = maxResults;
        // CollectionUtils.isEmpty is true for null as well as empty properties. With requestFields
        // {"id","key"} or an empty set, withIssues is true; with {"id","summary"} it is false,
        // because allMatch fails on summary.
        this.withIssues = CollectionUtils.isEmpty(properties) &&
                requestFields.stream().allMatch(requestField -> "id".equals(requestField) || "key".equals(requestField));
        // Only the id-and-key case names its fields; otherwise a null field list is sent.
        List<String> fieldIds = withIssues ? Arrays.asList("id", "key") : null;
        // The page size sent to Jira is always Constants.MAX_ISSUE_IDS; the caller's maxResults is
        // not part of the search and only reaches toIssueIdsPart.
        return jiraClient.searchIssuesJql(restrictedJql, fieldIds, null, null, nextPageToken, Constants.MAX_ISSUE_IDS, userId);
    }

    Function<SearchResults, IssueIdsPart> processResponse() {
        // The id-and-key converter takes no page size or UIMP details, unlike the plain id
        // converter below.
        if (withIssues) {
            return issuesIdsHelper.toIssueIdsWithIssuesPart(nextPageToken, restrictedJql, userId);
        }
        return issuesIdsHelper.toIssueIdsPart(maxResults, nextPageToken, uimpDetails, restrictedJql, userId);
    }
}
