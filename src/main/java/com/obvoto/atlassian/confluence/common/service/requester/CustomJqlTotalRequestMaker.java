/*
 * Builds and runs the JQL behind a custom chart's total, using the segments of series 1 that are
 * not in the restricted set. getCustomTotal first calls prepareCommonOptions, which sets the
 * shared state plus a single count field. It then calls prepareJql, makeRequest and
 * processResponse. prepareJql combines structure issue ids, the segment-filtered search JQL, a
 * total-JQL builder chosen by the chart-by id, and finally the portal restriction. The restricted
 * result is stored in restrictedJql, sent through requestHelper, and written onto the returned
 * chart.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.model.Chart;
import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.customchart.SegmentDefinition;
import com.obvoto.atlassian.confluence.common.model.customchart.Series;
import com.obvoto.atlassian.confluence.common.model.v2.Field;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

public class CustomJqlTotalRequestMaker extends CustomChartsCommonRequestMaker {

    /**
     * Holds exactly one element, the count field chosen in prepareCommonOptions.
     */
    protected List<Field> fields;
    protected String restrictedJql;

    CustomJqlTotalRequestMaker(
            ContextParameterService contextParameterService,
            ServerTypeService serverTypeService,
            JiraFieldService jiraFieldService,
            RequestHelper requestHelper,
            ParamsHelper paramsHelper,
            AsyncUtils asyncUtils,
            JsmPortalService jsmPortalService,
            JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
            UserService userService) {
        super(
                contextParameterService,
                serverTypeService,
                jiraFieldService,
                requestHelper,
                paramsHelper,
                asyncUtils,
                jsmPortalService,
                jsmPortalProjectPermissionsService,
                userService);
    }

    public CompletableFuture<Chart> getCustomTotal(
            JsmFilter jsmFilter,
            String simpleSearchJql, Structures structures, Set<String> restrictedSegmentKeys,
            boolean enhancedSearch, CustomChartsParams customChartsParams, UIMPDetails uimpDetails) {

        // This order is required: prepareJql reads customChartsParams, uimpDetails, jiraFields and
        // fields, all of which prepareCommonOptions sets.
        prepareCommonOptions(customChartsParams, uimpDetails);
        prepareJql(structures, jsmFilter, simpleSearchJql, restrictedSegmentKeys);
        return makeRequest(enhancedSearch)
                .thenApply(processResponse());
    }

    void prepareCommonOptions(CustomChartsParams customChartsParams, UIMPDetails uimpDetails) {
        // Totals pass no current time, so currentTime stays null for this request maker.
        super.prepareCommonOptions(customChartsParams, null, uimpDetails);
        // Uses jiraFields, which the super call has just resolved.
        Field aggregationField = paramsHelper.getCountField(customChartsParams, jiraFields);
        fields = Collections.singletonList(aggregationField);
    }

    void prepareJql(Structures structures, JsmFilter jsmFilter, String simpleSearchJql, Set<String> restrictedSegmentKeys) {
        // The structure issue ids depend on the chart's search type and on the current
        // uimpDetails.
        List<String> structuresIssueIds = paramsHelper.getStructuresIssueIds(
                customChartsParams.getSearchType(), structures,
                uimpDetails);
        String filteredJql = paramsHelper.getSegmentsFilteredJql(
                simpleSearchJql, fields, structuresIssueIds,
                customChartsParams, jiraFields,
                false, true);
        // Only series 1 is read; its chart-by id picks the branch below.
        Series series1 = customChartsParams.getSeries1();
        String chartById = series1.getChartById();
        Collection<SegmentDefinition> notRestrictedSegments = getNotRestrictedSegments(
                series1.getSegmentsConfiguration(), restrictedSegmentKeys);
        String customTotalJql;
        // There are three cases: a custom chart-by id, development data, and otherwise an SLA
        // field looked up in jiraFields by the chart-by id.
        if (paramsHelper.isCustomChartBy(chartById)) {
            customTotalJql = paramsHelper.getCustomTotalJql(
                    filteredJql,
                    notRestrictedSegments,
                    paramsHelper.getSegmentSearchType(chartById));
        } else if (paramsHelper.isDevelopmentData(chartById)) {
            customTotalJql = paramsHelper.getCustomTotalDevelopmentDataJql(filteredJql, chartById,
                    notRestrictedSegments);
        } else {
            customTotalJql = paramsHelper.getCustomTotalSlaJql(filteredJql,
                    notRestrictedSegments, jiraFields.getById(chartById));
        }
        // The portal restriction is applied last, on top of the finished total JQL.
        this.restrictedJql = restrictJqlToJsmPortalPermissions(customTotalJql, jsmFilter);
    }

    CompletableFuture<Chart> makeRequest(boolean enhancedSearch) {
        return requestHelper.getData(restrictedJql, enhancedSearch, userId);
    }

    Function<Chart,Chart> processResponse() {
        return chart -> {
            chart.setJql(restrictedJql);
            return chart;
        };
    }

    /**
     * Expects a non-null segment map. A null or empty restricted set returns the map's values view
     * directly. Otherwise the result is a new list in map iteration order; for example, segments
     * a, b and c with b restricted give the definitions of a and c.
     */
    private Collection<SegmentDefinition> getNotRestrictedSegments(
            Map<String, SegmentDefinition> segmentsConfiguration, Set<String> restrictedSegmentKeys) {
        if (CollectionUtils.isEmpty(restrictedSegmentKeys)) {
            return segmentsConfiguration.values();
        }
        return segmentsConfiguration.entrySet()
                .stream()
                .filter(entry -> !restrictedSegmentKeys.contains(entry.getKey()))
                .map(Map.Entry::getValue)
                .collect(Collectors.toList());
    }

}
