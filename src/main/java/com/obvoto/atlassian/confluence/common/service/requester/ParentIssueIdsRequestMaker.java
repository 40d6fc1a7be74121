/*
 * Runs a paged, parent-hierarchy-aware issue search and returns the matching issue ids for a chart
 * segment, building on the request state kept by SegmentIssuesRequestMaker. getSegmentsIssues
 * drives a fixed sequence: prepareCommonOptions stores the chart parameters and picks the
 * parent-hierarchy series, prepareJql builds restrictedJql, prepareRequest chooses the request
 * fields and sets onlyWithIssues, and makeRequest calls
 * IssueTypeHierarchyService.searchWithParents. The search results are converted by processResponse
 * and then completed by IssuesIdsHelper, in one of two ways chosen by onlyWithIssues. Each step
 * reads fields written by the steps before it, so an instance carries request state from one call
 * to the next and the order matters.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.SegmentField;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.customchart.Series;
import com.obvoto.atlassian.confluence.common.model.v2.CurrentDateTime;
import com.obvoto.atlassian.confluence.common.model.v2.Field;
import com.obvoto.atlassian.confluence.common.model.v2.IssueIdsPart;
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
import com.obvoto.atlassian.confluence.common.service.v2.impl.AggregationsInfo;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.model.ServerType;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ParentIssueIdsRequestMaker extends SegmentIssuesRequestMaker {

    protected final JiraClient jiraClient;
    /**
     * Fills the paging and JQL parts of the IssueIdsPart result once the search has returned.
     */
    protected final IssuesIdsHelper issuesIdsHelper;

    /**
     * Written by makeRequest on each call, not by the constructor, so they hold the paging values
     * of the most recent search.
     */
    protected String nextPageToken;
    protected int maxResults;
    /**
     * Set by prepareRequest: true when no non-hierarchy series fields exist and every aggregation
     * counts by "id" or "key", so the result needs only the common part and no per-issue id list.
     */
    protected boolean onlyWithIssues;

    ParentIssueIdsRequestMaker(ExternalDataService externalDataService,
                               JiraClient jiraClient,
                               IssuesHelper issuesHelper,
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
                externalDataService,
                jiraClient,
                issuesHelper,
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
     * The callback reads restrictedJql and userId, which are set by the prepare steps before the
     * search starts, while nextPageToken and maxResults here are the method parameters, which
     * shadow the fields.
     */
    public CompletableFuture<IssueIdsPart> getSegmentsIssues(
            JsmFilter jsmFilter,
            String simpleSearchJql,
            Structures structures,
            CustomChartsParams customChartsParams,
            CurrentDateTime currentTime,
            String nextPageToken,
            Integer maxResults,
            UIMPDetails uimpDetails
    ) {
        // Both hierarchy flags are passed as true, because this request maker exists only for
        // parent-hierarchy searches.
        prepareCommonOptions(
                customChartsParams,
                currentTime,
                true,
                true,
                uimpDetails
        );
        prepareJql(
                structures,
                jsmFilter,
                simpleSearchJql
        );
        // Passing null makes prepareRequest derive the series fields from the chart parameters
        // rather than take a given list.
        prepareRequest(null);

        return makeRequest(nextPageToken, maxResults)
                .thenApply(searchResults -> {
                    // processResponse returns a function; applying it to the search results fills
                    // a new IssueIdsPart, including its issues and JQL.
                    IssueIdsPart issueIdsPart = processResponse(new IssueIdsPart()).apply(searchResults);

                    if (onlyWithIssues) {
                        issuesIdsHelper.populateIssueIdsCommonPart(
                                issueIdsPart,
                                issueIdsPart.getJql(),
                                searchResults.getNextPageToken(),
                                nextPageToken,
                                restrictedJql,
                                userId
                        );
                    } else {
                        // Issue ids are turned into strings for the helper, for example id 10001
                        // becomes "10001"; maxResults is passed only on this path.
                        issuesIdsHelper.populateIssueIdsPart(
                                issueIdsPart,
                                issueIdsPart.getIssues().stream().map(issue -> String.valueOf(issue.getId())).collect(Collectors.toList()),
                                issueIdsPart.getJql(),
                                maxResults,
                                searchResults.getNextPageToken(),
                                nextPageToken,
                                uimpDetails,
                                restrictedJql,
                                userId
                        );
                    }

                    return issueIdsPart;
                });
    }

    /**
     * Overrides the parent step: it calls the three-argument base version and then stores the
     * hierarchy flags. The aggregation fields come from an AggregationsInfo built over an empty
     * list. parentHierarchySeries keeps only series1 or series2 when the series is non-null,
     * charts by "parent" and has a parent hierarchy with useHierarchy set. For example, with
     * series1 charting by parent with the hierarchy turned on and series2 null, the list holds one
     * series.
     */
    @Override
    void prepareCommonOptions(CustomChartsParams customChartsParams,
                              CurrentDateTime currentTime,
                              Boolean isParentHierarchy,
                              boolean isParentHierarchySupported,
                              UIMPDetails uimpDetails
    ) {
        super.prepareCommonOptions(customChartsParams, currentTime, uimpDetails);
        this.isParentHierarchy = isParentHierarchy;
        this.isParentHierarchySupported = isParentHierarchySupported;

        this.aggregationsInfo = new AggregationsInfo(Collections.emptyList(), isEditor);
        fields = aggregationsInfo.getFields();

        parentHierarchySeries = Stream.of(customChartsParams.getSeries1(), customChartsParams.getSeries2())
                .filter(Objects::nonNull)
                .filter(series -> "parent".equals(series.getChartById())
                        && series.getParentHierarchy() != null
                        && series.getParentHierarchy().isUseHierarchy()
                )
                .collect(Collectors.toList());
    }

    /**
     * Uses definedSeriesFields when it is given; otherwise it computes the series fields with
     * isParentHierarchy. It then decides onlyWithIssues by checking the series fields without the
     * hierarchy and the aggregations from ParamsHelper.
     */
    @Override
    void prepareRequest(List<SegmentField> definedSeriesFields) {
        seriesFields = definedSeriesFields == null
                ? getSeriesFields(
                        customChartsParams,
                        jiraFields,
                        serverType,
                        isParentHierarchy
                )
                : definedSeriesFields;

        fieldCalculationProcessor = new FieldCalculationProcessor();
        // Calculated fields contribute their related field ids instead of their own id (see
        // RequestHelper.getRequestFieldsForAggregations).
        requestFields = requestHelper.getRequestFieldsForAggregations(fields, fieldCalculationProcessor);
        properties = Collections.emptySet();

        // Hierarchy data is fetched only on Cloud servers and only when at least one
        // parent-hierarchy series was found.
        fetchParentHierarchy = serverType == ServerType.CLOUD && !parentHierarchySeries.isEmpty();

        // Called again with isParentHierarchy false to learn whether any ordinary segment fields
        // would remain besides the hierarchy ones.
        List<SegmentField> otherSegmentFields = getSeriesFields(
                customChartsParams,
                jiraFields,
                serverType,
                false
        );

        AggregationsInfo otherAggregationsInfo = paramsHelper.getFields(
                customChartsParams,
                currentTime == null ? 0 : currentTime.getNow() / 1000,
                isEditor,
                false,
                jiraFields
        );
        // With no aggregation fields, allMatch on the empty stream gives true. A field with a null
        // aggregation makes the result false.
        onlyWithIssues = otherSegmentFields.isEmpty() && otherAggregationsInfo.getFields().stream().map(Field::getAggregation)
                .allMatch(agg -> agg != null &&
                        ("id".equals(agg.getAggregateBy()) || "key".equals(agg.getAggregateBy())));
    }

    /**
     * Records the paging values in the fields before searching, then sends restrictedJql and the
     * hierarchy settings of every selected series to the search.
     */
    CompletableFuture<SearchResults> makeRequest(String nextPageToken, int maxResults) {
        this.nextPageToken = nextPageToken;
        this.maxResults = maxResults;

        return issueTypeHierarchyService.searchWithParents(
                restrictedJql,
                parentHierarchySeries.stream().map(Series::getParentHierarchy).collect(Collectors.toList()),
                nextPageToken,
                maxResults,
                userId
        );
    }
}
