/*
 * Shared preparation for date-time segment requests, done in three steps whose results are kept in
 * fields for the subclasses. prepareCommonOptions resolves the aggregation fields and the segment
 * IDs. prepareJql builds the filtered JQL and restricts it to JSM portal permissions.
 * prepareRequest decides whether time-spent fields go through Tempo and derives the fields,
 * properties and series fields to request. Each step reads fields set by the earlier ones, so they
 * must run in that order.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.SegmentField;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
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

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class DateSegmentsCommonRequestMaker extends CustomChartsCommonRequestMaker {
  private final TempoService tempoService;

  protected AggregationsInfo aggregationsInfo;
  /**
   * prepareRequest may remove time-spent fields from this list in place, so it no longer matches
   * aggregationsInfo afterwards.
   */
  protected List<Field> fields;
  protected Optional<ChartByField> tempoAccountField;
  String id;
  protected String filteredJql;
  protected String restrictedJql;
  protected Set<String> requestFields;
  protected Set<String> properties;
  protected FieldCalculationProcessor fieldCalculationProcessor;
  protected List<SegmentField> seriesFields;
  protected boolean fetchWorklogsFromTempo;
  protected List<Field> timeSpentAggregationFields;

  /**
   * Either every non-null segment value from series2, sorted, or just the requested id.
   */
  List<String> segmentIds;

  DateSegmentsCommonRequestMaker(ContextParameterService contextParameterService, ServerTypeService serverTypeService,
      JiraFieldService jiraFieldService,
      RequestHelper requestHelper, ParamsHelper paramsHelper, TempoService tempoService,
      AsyncUtils asyncUtils,
      JsmPortalService jsmPortalService, JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
      UserService userService) {

    super(contextParameterService, serverTypeService, jiraFieldService, requestHelper, paramsHelper, asyncUtils,
        jsmPortalService, jsmPortalProjectPermissionsService, userService);
    this.tempoService = tempoService;
  }

  void prepareCommonOptions(String id, CustomChartsParams customChartsParams,
      CurrentDateTime currentTime, UIMPDetails uimpDetails) {

    super.prepareCommonOptions(customChartsParams, currentTime, uimpDetails);

    // Integer division by 1000 drops the remainder, so a getNow of 12345 is passed as 12.
    aggregationsInfo = paramsHelper.getFields(customChartsParams, currentTime.getNow() / 1000L,
        isEditor, false, jiraFields);
    fields = aggregationsInfo.getFields();

    Series series2 = customChartsParams.getSeries2();

    this.id = id;
    // With a null id, values from all segment definitions are collected, nulls are dropped and the
    // rest sorted naturally, so "b", null, "a" becomes ["a", "b"]; duplicates are kept. A non-null
    // id gives a one-element list.
    segmentIds = id == null ?
        series2.getSegmentsConfiguration()
            .values()
            .stream()
            .flatMap(segmentDefinition -> segmentDefinition.getSegments().stream())
            .map(segment -> segment.getValue())
            .filter(Objects::nonNull)
            .sorted()
            .collect(Collectors.toList()) :
        Collections.singletonList(id);
  }

  void prepareJql(Structures structures, JsmFilter jsmFilter,
      String simpleSearchJql) {
    // The structure issue IDs depend on the chart's search type and feed into the date-time JQL
    // below.
    List<String> structuresIssueIds =
        paramsHelper.getStructuresIssueIds(customChartsParams.getSearchType(), structures, uimpDetails);

    filteredJql = paramsHelper.getDateTimeJql(simpleSearchJql, fields, segmentIds,
        structuresIssueIds, customChartsParams, jiraFields, isEditor, aggregationsInfo.isFetchAll());

    // restrictedJql, not filteredJql, is what every subclass sends to Jira and returns.
    restrictedJql = restrictJqlToJsmPortalPermissions(filteredJql, jsmFilter);
  }

  void prepareRequest() {
    ServerType serverType = serverTypeService.getServerType();

    // split fields for Cloud to handle timeSpent fields separately
    timeSpentAggregationFields = requestHelper.getTimeSpentAggregationFields(fields);
    boolean isTimeSpentAggregation = !timeSpentAggregationFields.isEmpty();
    // Tempo is used only on Cloud, with at least one time-spent field, and when timesheets are
    // enabled; short-circuiting means tempoService is asked only when the first two hold.
    fetchWorklogsFromTempo = serverType == ServerType.CLOUD
        && isTimeSpentAggregation
        && tempoService.isTimesheetsEnabled();
    if (fetchWorklogsFromTempo) {
      // Removed so they are not in requestFields below; their values come from Tempo worklogs in
      // processResponse instead.
      fields.removeAll(timeSpentAggregationFields);
    }

    // A new processor per request; it is filled while building requestFields and later handed to
    // processIssue.
    fieldCalculationProcessor = new FieldCalculationProcessor();
    requestFields = requestHelper.getRequestFieldsForAggregations(fields, fieldCalculationProcessor);

    properties = new HashSet<>();

    // Segment IDs that are not known Jira fields are dropped; each remaining field becomes a
    // SegmentField with its own id as the only chart-by id.
    seriesFields = segmentIds
        .stream()
        .map(jiraFields::getByIdOrNull)
        .filter(Objects::nonNull)
        .map(f -> new SegmentField(f.getId(), Collections.singletonList(f.getId()),
            Collections.singletonList(f), f.getSchema(),
            paramsHelper.metaFields(customChartsParams.getSeries1(), customChartsParams.getDisplayOptions(), f)))
        .collect(Collectors.toList());
    seriesFields.forEach(f -> {
      // Fields whose schema type is request.channel.type are requested as properties; all others
      // add their chart-by ids to requestFields, which therefore must be a modifiable set.
      if (f.getSchema() != null && "request.channel.type".equals(f.getSchema().getType())) {
        properties.addAll(f.getChartByIds());
      } else {
        Collection<String> requestChartByIds = requestHelper.getRequestChartByIds(f);
        requestFields.addAll(requestChartByIds);
      }
    });

  }
}
