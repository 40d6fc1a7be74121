/*
 * Produces a chart holding the issue count for a filtered JQL query. getJqlCount runs
 * prepareCommonOptions with no current time, then prepareJql, then requestHelper.getData, and
 * finally stamps the JQL that was sent onto the returned chart. The prepareCommonOptions override
 * narrows fields to a single count field, which prepareJql then passes to the segment filtering,
 * so the two must run in that order.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.model.Chart;
import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.customchart.SegmentDefinition;
import com.obvoto.atlassian.confluence.common.model.customchart.Series;
import com.obvoto.atlassian.confluence.common.model.v2.CurrentDateTime;
import com.obvoto.atlassian.confluence.common.model.v2.Field;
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

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public class JqlCountRequestMaker extends JqlSegmentCommonRequestMaker {

    JqlCountRequestMaker(ContextParameterService contextParameterService,
                         ServerTypeService serverTypeService,
                         JiraFieldService jiraFieldService,
                         RequestHelper requestHelper,
                         ParamsHelper paramsHelper,
                         TempoService tempoService,
                         AsyncUtils asyncUtils,
                         JsmPortalService jsmPortalService,
                         JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
                         UserService userService) {
        super(contextParameterService, serverTypeService, jiraFieldService, requestHelper, paramsHelper, tempoService, asyncUtils,
                jsmPortalService, jsmPortalProjectPermissionsService, userService);
    }


    public CompletableFuture<Chart> getJqlCount(JsmFilter jsmFilter,
                                                String simpleSearchJql,
                                                Series series,
                                                SegmentDefinition segment,
                                                Structures structures,
                                                boolean enhancedSearch,
                                                CustomChartsParams customChartsParams,
                                                UIMPDetails uimpDetails) {

        // Passes null as the current time.
        prepareCommonOptions(customChartsParams, null, uimpDetails);
        prepareJql(structures, jsmFilter, simpleSearchJql, segment, series);
        return makeRequest(enhancedSearch)
                .thenApply(processResponse());
    }

    /**
     * Runs after the parent's preparation and replaces its field list with a single-element list
     * holding the count field chosen from customChartsParams and jiraFields. singletonList is
     * immutable, so later code cannot add fields to it.
     */
    @Override
    protected void prepareCommonOptions(CustomChartsParams customChartsParams, CurrentDateTime currentTime, UIMPDetails uimpDetails) {
        super.prepareCommonOptions(customChartsParams, currentTime, uimpDetails);
        Field aggregationField = paramsHelper.getCountField(customChartsParams, jiraFields);
        fields = Collections.singletonList(aggregationField);
    }


    /**
     * Reads customChartsParams, uimpDetails, fields, jiraFields and isEditor, so it must follow
     * prepareCommonOptions. The structure issue IDs, the filtered query and the segment and series
     * terms are applied in turn, and the result is then narrowed to the JSM portal permissions.
     */
    @Override
    void prepareJql(
            Structures structures, JsmFilter jsmFilter,
            String simpleSearchJql, SegmentDefinition segment, Series series) {

        List<String> structuresIssueIds = paramsHelper.getStructuresIssueIds(customChartsParams.getSearchType(),
                structures, uimpDetails);

        String filteredJql = paramsHelper.getSegmentsFilteredJql(
                simpleSearchJql, fields,
                structuresIssueIds, customChartsParams, jiraFields, isEditor, true);

        String segmentJql = prepareCustomJql(filteredJql, structures, jsmFilter, simpleSearchJql, segment, series);
        // This permission-restricted query is what makeRequest sends and what processResponse
        // writes onto the chart.
        restrictedJql = restrictJqlToJsmPortalPermissions(segmentJql, jsmFilter);
    }

    /**
     * Delegates the count to requestHelper with the enhancedSearch flag and the user prepared
     * earlier.
     */
    CompletableFuture<Chart> makeRequest(boolean enhancedSearch) {
        return this.requestHelper.getData(restrictedJql, enhancedSearch, userId);
    }

    /**
     * Sets the JQL on the chart it receives and returns that same object rather than a copy.
     */
    Function<Chart, Chart> processResponse() {

        return (chart) -> {
            chart.setJql(restrictedJql);
            return chart;
        };
    }
}
