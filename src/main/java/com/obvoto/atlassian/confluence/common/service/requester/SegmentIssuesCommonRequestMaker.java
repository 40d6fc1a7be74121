/*
 * Builds the shared state that segment-issue requests for custom charts need, in three steps that
 * subclasses call in order. prepareCommonOptions derives the aggregation fields and the worklog,
 * Tempo account and parent-hierarchy flags from the chart parameters. prepareJql turns those
 * fields into a filtered JQL and then a JSM-portal-restricted JQL. prepareRequest decides which
 * Jira fields, issue properties and changelog key the search must fetch. Each step reads protected
 * fields written by the earlier ones, so the order matters. A Tempo account series without a Tempo
 * Account field, or without an available Tempo Timesheets data source, stops the first step with
 * an exception.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.exception.TempoClientException;
import com.obvoto.atlassian.confluence.common.exception.TempoDataSourceException;
import com.obvoto.atlassian.confluence.common.fields.JiraFields;
import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.SegmentField;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.customchart.Aggregation;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.customchart.Series;
import com.obvoto.atlassian.confluence.common.model.v2.CurrentDateTime;
import com.obvoto.atlassian.confluence.common.model.v2.Field;
import com.obvoto.atlassian.confluence.common.model.v2.WorklogField;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.IssueTypeHierarchyService;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalService;
import com.obvoto.atlassian.confluence.common.service.LaunchDarklyService;
import com.obvoto.atlassian.confluence.common.service.SettingsService;
import com.obvoto.atlassian.confluence.common.service.TempoService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.common.service.v2.impl.AggregationsInfo;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.atlassian.confluence.common.utils.TempoUtils;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.model.AtlassianProduct;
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
import java.util.stream.Stream;

import org.apache.commons.lang3.BooleanUtils;

public abstract class SegmentIssuesCommonRequestMaker extends CustomChartsCommonRequestMaker {
	protected final LaunchDarklyService launchDarklyService;
	protected final TempoService tempoService;
	protected final SettingsService settingsService;
	protected final IssueTypeHierarchyService issueTypeHierarchyService;
	/**
	 * Aggregation fields and the fetch-all flag; when a parent-hierarchy request is both requested
	 * and supported, it carries no fields.
	 */
	protected AggregationsInfo aggregationsInfo;
	protected List<Field> fields;
	protected boolean isWorklogAuthor;
	protected boolean isWorklogDate;
	protected boolean includeLead;
	protected boolean isTempoAccountSeries;
	/**
	 * True only on cloud when a series or aggregation needs worklogs and Tempo timesheets are
	 * enabled; in that case the Jira worklog field is removed from fields.
	 */
	protected boolean fetchWorklogsFromTempo;
	protected Optional<ChartByField> tempoAccountField;
	/**
	 * Series charted by "parent" with hierarchy use switched on; set only when parent hierarchy is
	 * supported, so every read is guarded by isParentHierarchySupported.
	 */
	protected List<Series> parentHierarchySeries;
	/**
	 * Tri-state: in prepareCommonOptions null takes the normal aggregation path like false, but
	 * unlike false it does not add hierarchy JQL in prepareJql.
	 */
	protected Boolean isParentHierarchy;
	protected boolean isParentHierarchySupported;

	protected String filteredJql;
	protected String restrictedJql;

	/**
	 * Jira fields requested in the search: those needed by the aggregations plus the chart-by ids
	 * of every series field except request-channel ones.
	 */
	protected Set<String> requestFields;
	/**
	 * Chart-by ids of series whose schema type is request.channel.type; these are read as issue
	 * properties rather than as fields.
	 */
	protected Set<String> properties;

	/**
	 * Changelog key used by issue history or time-in-status charts, or null when neither applies.
	 */
	protected String changelogField;

	protected FieldCalculationProcessor fieldCalculationProcessor;
	protected List<SegmentField> seriesFields;
	/**
	 * Set only when parent hierarchy is supported; true on cloud when at least one hierarchy
	 * series exists.
	 */
	protected boolean fetchParentHierarchy;

	SegmentIssuesCommonRequestMaker(ContextParameterService contextParameterService,
			ServerTypeService serverTypeService, JiraFieldService jiraFieldService,
			RequestHelper requestHelper, ParamsHelper paramsHelper, LaunchDarklyService launchDarklyService,
			TempoService tempoService, SettingsService settingsService, IssueTypeHierarchyService issueTypeHierarchyService, AsyncUtils asyncUtils,
			JsmPortalService jsmPortalService, JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
			UserService userService) {
		super(contextParameterService, serverTypeService, jiraFieldService, requestHelper, paramsHelper, asyncUtils, jsmPortalService, jsmPortalProjectPermissionsService,
				userService);
		this.launchDarklyService = launchDarklyService;
		this.tempoService = tempoService;
		this.settingsService = settingsService;
		this.issueTypeHierarchyService = issueTypeHierarchyService;
	}


	void prepareCommonOptions(CustomChartsParams customChartsParams, CurrentDateTime currentTime, Boolean isParentHierarchy,
			boolean isParentHierarchySupported, UIMPDetails uimpDetails) {
		super.prepareCommonOptions(customChartsParams, currentTime, uimpDetails);
		this.isParentHierarchy = isParentHierarchy;
		this.isParentHierarchySupported = isParentHierarchySupported;
		// Unless parent hierarchy is both requested and supported, paramsHelper receives the
		// current time in seconds. For example, getNow() 90000 ms becomes 90, and a missing
		// current time becomes 0.
		aggregationsInfo = (BooleanUtils.isTrue(isParentHierarchy) && isParentHierarchySupported) ?
				new AggregationsInfo(Collections.emptyList(), isEditor) :
				paramsHelper.getFields(
						customChartsParams,
						currentTime == null ? 0 : currentTime.getNow() / 1000,
						isEditor, false, jiraFields);
		fields = aggregationsInfo.getFields();
		// Set of chart-by ids of the non-null series, used for the worklog and Tempo checks below.
		Collection<String> seriesChartByIds = Stream.of(customChartsParams.getSeries1(), customChartsParams.getSeries2())
				.filter(Objects::nonNull).map(Series::getChartById).collect(Collectors.toSet());
		isWorklogAuthor = seriesChartByIds.contains("custom-charts-worklog-author");
		isWorklogDate = seriesChartByIds.contains("custom-charts-worklog-date");
		includeLead = seriesChartByIds.contains("custom-charts-tempo-account-lead");
		boolean isWorklogTempoTeam = seriesChartByIds.contains("custom-charts-worklog-tempo-team");
		boolean isWorklogForSeriesNeeded = isWorklogAuthor | isWorklogDate | isWorklogTempoTeam;
		boolean isTimeSpentAggregation = hasTimeSpentAggregation(fields);
		// Tempo is used only on cloud, only when a worklog series or a worklog/timespent
		// aggregation exists, and only if timesheets are enabled.
		fetchWorklogsFromTempo = serverType == ServerType.CLOUD
				&& (isWorklogForSeriesNeeded || isTimeSpentAggregation)
				&& tempoService.isTimesheetsEnabled();
		// Without Tempo, a worklog-based series still needs Jira worklogs, so a WorklogField is
		// added unless an aggregation already requests worklog.
		if (!hasWorklogAggregation(fields) && isWorklogForSeriesNeeded
				&& !fetchWorklogsFromTempo) {
			fields.add(new WorklogField());
		}
		if (fetchWorklogsFromTempo) {
			// Worklogs then come from Tempo, so every Jira worklog field is dropped from the
			// search.
			fields.removeIf(field -> "worklog".equals(field.getId()));
		}
		isTempoAccountSeries = TempoUtils.isTempoAccountSeries(seriesChartByIds);
		tempoAccountField = requestHelper.findTempoAccountField(jiraFields);
		// A Tempo account series needs both the Tempo Account Jira field and an allowed, installed
		// and supported Tempo Timesheets data source. The field is then added so its values are
		// fetched.
		if (isTempoAccountSeries) {
			if (!tempoAccountField.isPresent()) {
				throw new TempoClientException("Chart by requires Tempo Account data but no jira field includes Tempo Account custom field");
			}
			if (!settingsService.getSettings().isDataSourceTempoTimesheetsAllowed()
					|| !settingsService.getSettings().isDataSourceTempoTimesheetsInstalled()
					|| !settingsService.getSettings().isDataSourceTempoTimesheetsSupported()) {
				throw new TempoDataSourceException("Data Source for Tempo Timesheet not available.");
			}
			fields.add(paramsHelper.toField(tempoAccountField.get()));
		}
		if (isParentHierarchySupported) {
			// Keeps only series charted by "parent" whose parent-hierarchy config is present and
			// has useHierarchy set.
			parentHierarchySeries = Stream.of(customChartsParams.getSeries1(), customChartsParams.getSeries2())
					.filter(Objects::nonNull)
					.filter(series -> "parent".equals(series.getChartById())
							&& series.getParentHierarchy() != null
							&& series.getParentHierarchy().isUseHierarchy())
					.collect(Collectors.toList());
		}
	}

	void prepareJql(Structures structures, JsmFilter jsmFilter, String simpleSearchJql) {
		// Issue ids from the structures, as selected by the search type, feed the filtered JQL.
		List<String> structuresIssueIds = paramsHelper.getStructuresIssueIds(customChartsParams.getSearchType(),
				structures, uimpDetails);
		// Generate Filtered Direct JQL
		filteredJql = paramsHelper.getSegmentsFilteredJql(simpleSearchJql, fields,
				structuresIssueIds,
				customChartsParams, jiraFields, isEditor, aggregationsInfo.isFetchAll());
		// isParentHierarchySupported is checked first because parentHierarchySeries is unset
		// otherwise. The hierarchy JQL is added only on cloud, only for an explicit false, and
		// only with at least one hierarchy series.
		if (isParentHierarchySupported && serverType == ServerType.CLOUD
				&& BooleanUtils.isFalse(isParentHierarchy)
				&& !parentHierarchySeries.isEmpty()) {
			filteredJql = issueTypeHierarchyService.getJql(filteredJql,
					parentHierarchySeries.stream().map(Series::getParentHierarchy).collect(Collectors.toList()));
		}
		// The JSM portal restriction is applied last, on top of all other filters; jsmFilter may
		// be null.
		restrictedJql = restrictJqlToJsmPortalPermissions(filteredJql, jsmFilter);

	}

	void prepareRequest(final List<SegmentField> definedSeriesFields) {
		// With null definedSeriesFields, the series fields are derived from the chart parameters;
		// otherwise the caller's list is used as is.
		this.seriesFields = definedSeriesFields == null ?
				getSeriesFields(customChartsParams, jiraFields, serverType, isParentHierarchy)
				: definedSeriesFields;
		// Process series information to split aggregations into required fields and some calculations/conversions over those fields once we have the data
		fieldCalculationProcessor = new FieldCalculationProcessor();
		boolean isIssueHistory = customChartsParams.getSeries1() != null
				&& "custom-charts-issue-history".equals(customChartsParams.getSeries1().getChartById());
		// Issue history charts also need each issue's created date, so a "created" field with
		// Jira's schema is appended before the request fields are computed.
		if (isIssueHistory) {
			Field field = new Field();
			field.setId("created");
			ChartByField createdField = jiraFields.getById("created");
			field.setSchema(createdField.getSchema());
			fields.add(field);
		}
		requestFields = requestHelper.getRequestFieldsForAggregations(fields, fieldCalculationProcessor);
		properties = new HashSet<>();
		seriesFields.forEach(seriesField -> {
			// Request-channel series are read from issue properties, so their chart-by ids go to
			// properties; every other series adds its chart-by ids to requestFields.
			if (seriesField.getSchema() != null && "request.channel.type".equals(seriesField.getSchema().getType())) {
				properties.addAll(seriesField.getChartByIds());
			} else {
				Collection<String> requestChartByIds = requestHelper.getRequestChartByIds(seriesField);
				requestFields.addAll(requestChartByIds);
			}
		});
		changelogField = getChangelogField(customChartsParams, serverType);
		if (isParentHierarchySupported) {
			// Hierarchy data is fetched on cloud whenever hierarchy series exist, whether or not
			// this request itself is a parent-hierarchy one.
			fetchParentHierarchy = serverType == ServerType.CLOUD && !parentHierarchySeries.isEmpty();
		}
	}

	protected List<SegmentField> getSeriesFields(CustomChartsParams customChartsParams, JiraFields jiraFields, ServerType serverType, Boolean isParentHierarchy) {
		AtlassianProduct product = serverTypeService.getProductType();
		// Two-dimensional charts segment by both series, other charts only by series1. Series that
		// requestHelper says need no fetching are wrapped as omitted and filtered out, so the list
		// can be shorter than the series count or empty.
		List<SegmentFieldOmittable> segmentFields = (paramsHelper.is2D(customChartsParams.getDisplayOptions().getChartType()) ?
				Stream.of(customChartsParams.getSeries1(), customChartsParams.getSeries2()) : Stream.of(customChartsParams.getSeries1()))
				.filter(Objects::nonNull)
				.map(series -> requestHelper.isNotNeededToBeFetched(series, isParentHierarchy, jiraFields)
						? new SegmentFieldOmittable(true)
						: new SegmentFieldOmittable(paramsHelper.getSegmentField(series, customChartsParams.getDisplayOptions(), jiraFields), serverType, product, series == null ? null : series.getChartById(), true))
				.collect(Collectors.toList());
		return segmentFields.stream().filter(segmentField -> !segmentField.isOmitFieldFetching())
				.map(segmentField -> segmentField.getSegmentField()).collect(Collectors.toList());
	}

	private boolean hasTimeSpentAggregation(List<Field> fields) {
		// Either a worklog or a timespent aggregation counts, which is what lets Tempo supply the
		// worklogs.
		return fields.stream().anyMatch(field -> "worklog".equals(field.getId()) || "timespent".equals(field.getId()));
	}

	private boolean hasWorklogAggregation(List<Field> fields) {
		return fields.stream().anyMatch(field -> "worklog".equals(field.getId()));
	}

	/**
	 * Change time in status fields to key required in /search?expand=changelog response
	 *
	 * @return key of one of the issue properties
	 */
	private String getChangelogField(CustomChartsParams customChartsParams, ServerType serverType) {
		// Issue history charts take the changelog key from series2's chart-by id.
		if (customChartsParams.getSeries1() != null && "custom-charts-issue-history".equals(customChartsParams.getSeries1().getChartById())) {
			return serverType == ServerType.SERVER ? translateChangelogFieldIdForServer(customChartsParams.getSeries2().getChartById()) : customChartsParams.getSeries2().getChartById();
		}
		String aggregateBy = getTimeInStatusAggregatedBy(customChartsParams);
		if (aggregateBy != null) {
			// Example: if paramsHelper treats "custom-charts-time-in-status" as a time-in
			// chart-by, that prefix is cut and "status" remains; otherwise the longer
			// "custom-charts-group-by-time-in-" prefix is cut.
			String fieldId = paramsHelper.isChartByTimeInStatus(aggregateBy) ?
					aggregateBy.substring("custom-charts-time-in-".length()) :
					aggregateBy.substring("custom-charts-group-by-time-in-".length());
			// On SERVER the id is translated to its changelog key; cloud keeps the id unchanged.
			return serverType == ServerType.SERVER ? translateChangelogFieldIdForServer(fieldId) : fieldId;
		}
		return null;
	}

	private String getTimeInStatusAggregatedBy(CustomChartsParams customChartsParams) {
		// Aggregations are searched before custom columns, and the first time-in-status
		// aggregateBy wins; null when none matches.
		return Stream.concat(customChartsParams.getAggregations().stream(), customChartsParams.getCustomColumns().stream())
				.map(Aggregation::getAggregateBy)
				.filter(paramsHelper::isTimeInStatusAggregatedBy).findFirst().orElse(null);
	}

	private String translateChangelogFieldIdForServer(String fieldId) {
		// Only fixVersions has a server key, "Fix Version"; every other id passes through
		// unchanged.
		switch (fieldId) {
		case "fixVersions":
			return "Fix Version";
		default:
			return fieldId;
		}
	}

}
