/*
 * Builds the shared state for one chart-segment search against Jira: the aggregation fields, the
 * segment JQL passed through the JSM portal permission step, and the set of fields to request.
 * prepareCommonOptions must run first, because it sets aggregationsInfo and fields, and both
 * prepareJql and prepareRequest read them. prepareJql stores restrictedJql, and prepareRequest
 * stores requestFields, the Tempo flag and a fresh FieldCalculationProcessor. Subclasses later
 * read all of these instance fields when they send the request and handle the response. Because
 * prepareRequest can remove time-spent fields from the list, the order in which a subclass calls
 * prepareJql and prepareRequest changes which fields feed the filtered JQL.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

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
import com.obvoto.atlassian.confluence.common.service.v2.impl.AggregationsInfo;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.model.ServerType;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.util.List;
import java.util.Set;

public class JqlSegmentCommonRequestMaker extends CustomChartsCommonRequestMaker {

    private final TempoService tempoService;

    protected AggregationsInfo aggregationsInfo;

    protected List<Field> fields;

    protected String restrictedJql;

    protected Set<String> requestFields;

    protected Set<String> properties;

    protected boolean fetchWorklogsFromTempo;

    /**
     * Fields with a time-spent aggregation, kept so the response step can still compute Tempo
     * worklog boundaries after they are removed from fields.
     */
    protected List<Field> timeSpentAggregationFields;

    /**
     * A new instance is made on every prepareRequest call and shared by the request-field
     * calculation and per-issue creation, so both use the same one.
     */
    protected FieldCalculationProcessor fieldCalculationProcessor;

    JqlSegmentCommonRequestMaker(ContextParameterService contextParameterService,
                                 ServerTypeService serverTypeService,
                                 JiraFieldService jiraFieldService,
                                 RequestHelper requestHelper,
                                 ParamsHelper paramsHelper,
                                 TempoService tempoService,
                                 AsyncUtils asyncUtils,
                                 JsmPortalService jsmPortalService,
                                 JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
                                 UserService userService) {
        super(contextParameterService, serverTypeService, jiraFieldService, requestHelper, paramsHelper, asyncUtils,
                jsmPortalService, jsmPortalProjectPermissionsService, userService);
        this.tempoService = tempoService;
    }

    @Override
    protected void prepareCommonOptions(CustomChartsParams customChartsParams, CurrentDateTime currentTime, UIMPDetails uimpDetails) {
        super.prepareCommonOptions(customChartsParams, currentTime, uimpDetails);

        // A null currentTime passes 0; otherwise getNow() is divided by 1000 with integer
        // truncation, so 5999 becomes 5.
        aggregationsInfo = paramsHelper.getFields(customChartsParams, currentTime == null ? 0 : (currentTime.getNow() / 1000),
                isEditor, true, jiraFields);
        fields = aggregationsInfo.getFields();
    }

    String prepareCustomJql(String filteredJql, Structures structures, JsmFilter jsmFilter, String simpleSearchJql,
                            SegmentDefinition segment, Series series) {
        String segmentJql;
        // The JQL builder is chosen by the series' chart-by id: a custom chart-by first, then
        // development data. Any other id is treated as an SLA, whose field definition is looked up
        // in jiraFields by that id.
        if (paramsHelper.isCustomChartBy(series.getChartById())) {
            segmentJql = paramsHelper.getSegmentJql(filteredJql, segment, series.getChartById());
        } else if (paramsHelper.isDevelopmentData(series.getChartById())) {
            segmentJql = paramsHelper.getDevelopmentDataJql(filteredJql, series.getChartById(), segment);
        } else {
            segmentJql = paramsHelper.getSlaJql(filteredJql, segment, jiraFields.getById(series.getChartById()));
        }
        return segmentJql;
    }

    void prepareJql(Structures structures, JsmFilter jsmFilter, String simpleSearchJql, SegmentDefinition segment,
                    Series series) {
        List<String> structuresIssueIds = paramsHelper.getStructuresIssueIds(customChartsParams.getSearchType(), structures, uimpDetails);
        // The last flag is true when in editor mode, when the aggregations ask to fetch all, or
        // when the series shows zero counts; any one of these is enough.
        String filteredJql = paramsHelper.getJqlSegmentsFilteredJql(simpleSearchJql, fields, structuresIssueIds, customChartsParams,
                jiraFields, isEditor || aggregationsInfo.isFetchAll() || series.isShowZeroCounts());

        String segmentJql = prepareCustomJql(filteredJql, structures, jsmFilter, simpleSearchJql, segment, series);
        // The segment JQL goes with the JSM filter through the inherited portal-permission
        // restriction, and only that result is kept for the request.
        this.restrictedJql = restrictJqlToJsmPortalPermissions(segmentJql, jsmFilter);
    }

    void prepareRequest() {
        ServerType serverType = serverTypeService.getServerType();

        timeSpentAggregationFields = requestHelper.getTimeSpentAggregationFields(fields);
        boolean isTimeSpentAggregation = !timeSpentAggregationFields.isEmpty();
        // Tempo worklogs are used only on a cloud server that has at least one time-spent
        // aggregation field and Tempo timesheets enabled; short-circuiting means Tempo is asked
        // only when the first two conditions hold.
        fetchWorklogsFromTempo = serverType == ServerType.CLOUD && isTimeSpentAggregation && tempoService.isTimesheetsEnabled();

        // When worklogs come from Tempo, the time-spent fields are dropped from fields, so neither
        // requestFields nor later issue creation asks Jira for them.
        if (fetchWorklogsFromTempo) {
            // tempo is used
            fields.removeAll(timeSpentAggregationFields);
        }

        this.fieldCalculationProcessor = new FieldCalculationProcessor();
        // Derived from the fields left after any Tempo removal, using the processor just created.
        this.requestFields = requestHelper.getRequestFieldsForAggregations(fields, fieldCalculationProcessor);
    }
}
