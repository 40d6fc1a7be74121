/*
 * Turns chart and issue-list request parameters into Jira JQL strings and into the aggregation
 * field lists that go with them. getJql picks a base query from the search type. addFilter and
 * addFilters then AND extra clauses onto it and keep any trailing ORDER BY at the end. The
 * optimize and range methods build those extra clauses from series, aggregations and date ranges:
 * not-empty checks, date bounds, and version or sprint options. The worklog boundary methods turn
 * the same DateRange values into date strings or epoch milliseconds, using a caller-supplied time
 * and zone. restrictJqlToJsmPortalPermissions ANDs reporter, participant, organization and project
 * limits onto a query.
 */
package com.obvoto.atlassian.confluence.common.service.v2.impl;

import com.obvoto.atlassian.confluence.common.exception.JiraClientHttpException;
import com.obvoto.atlassian.confluence.common.fields.JiraFields;
import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.model.ChartType;
import com.obvoto.atlassian.confluence.common.model.DateGroupingType;
import com.obvoto.atlassian.confluence.common.model.DateRangeType;
import com.obvoto.atlassian.confluence.common.model.FieldSchema;
import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.Project;
import com.obvoto.atlassian.confluence.common.model.SearchType;
import com.obvoto.atlassian.confluence.common.model.SegmentField;
import com.obvoto.atlassian.confluence.common.model.SegmentMeta;
import com.obvoto.atlassian.confluence.common.model.Structure;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.customchart.Aggregation;
import com.obvoto.atlassian.confluence.common.model.customchart.AggregationMeta;
import com.obvoto.atlassian.confluence.common.model.customchart.AggregationType;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.customchart.DateRange;
import com.obvoto.atlassian.confluence.common.model.customchart.DateSegmentsConfiguration;
import com.obvoto.atlassian.confluence.common.model.customchart.DisplayOptions;
import com.obvoto.atlassian.confluence.common.model.customchart.SegmentData;
import com.obvoto.atlassian.confluence.common.model.customchart.SegmentDefinition;
import com.obvoto.atlassian.confluence.common.model.customchart.Series;
import com.obvoto.atlassian.confluence.common.model.issuelist.Operation;
import com.obvoto.atlassian.confluence.common.model.issuelist.QuickFilters;
import com.obvoto.atlassian.confluence.common.model.issuelist.Search;
import com.obvoto.atlassian.confluence.common.model.v2.CurrentDateTime;
import com.obvoto.atlassian.confluence.common.model.v2.Field;
import com.obvoto.atlassian.confluence.common.model.v2.WorklogField;
import com.obvoto.atlassian.confluence.common.model.v2.ZoneInfo;
import com.obvoto.atlassian.confluence.common.model.v2.calculations.FieldCalculation;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalService;
import com.obvoto.atlassian.confluence.common.service.LaunchDarklyService;
import com.obvoto.atlassian.confluence.common.service.StructureService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.common.service.issues.IssuesDatesHelper;
import com.obvoto.atlassian.confluence.common.utils.JqlDateCondition;
import com.obvoto.atlassian.confluence.common.utils.JqlUtils;
import com.obvoto.atlassian.confluence.common.utils.XRayUtils;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.model.ServerType;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * A single shared instance with no mutable fields of its own. Every method works only from its
 * arguments, the injected services, static formatters and the current clock, so calls do not
 * depend on one another's order.
 */
@Named
@Singleton
public class ParamsHelper {

    /**
     * Day-level formatter used both to parse yyyy-MM-dd range strings and to print JQL date
     * literals. DateTimeFormatter instances are immutable, so these static constants can be shared
     * by all calls.
     */
    public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * The minutes are a quoted literal, so any time in an hour formats the same: 09:41 and 09:05
     * both print as T09:00.
     */
    public static final DateTimeFormatter HOURS_DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:00");
    public static final DateTimeFormatter MONTH_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM");
    /**
     * QQQ prints the quarter as Q1 to Q4 after the year and a dash.
     */
    public static final DateTimeFormatter QUARTER_FORMATTER = DateTimeFormatter.ofPattern("yyyy-QQQ");
    public static final DateTimeFormatter YEAR_FORMATTER = DateTimeFormatter.ofPattern("yyyy");

    /**
     * Collaborators for the singleton. The async, portal, field, user and permission services are
     * used only by restrictJqlToJsmPortalPermissions. serverTypeService decides how structures
     * become JQL, and the version and sprint helpers contribute series filters and segment meta.
     */
    private final AsyncUtils asyncUtils;
    private final LaunchDarklyService launchDarklyService;
    private final JsmPortalService jsmPortalService;
    private final JiraFieldService jiraFieldService;
    private final JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService;
    private final UserService userService;
    private final StructureService structureService;
    private final ServerTypeService serverTypeService;
    private final VersionOptionsHelper versionOptionsHelper;
    private final SprintOptionsHelper sprintOptionsHelper;

    @Inject
    public ParamsHelper(AsyncUtils asyncUtils, LaunchDarklyService launchDarklyService, JsmPortalService jsmPortalService,
                        JiraFieldService jiraFieldService, JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService, UserService userService, StructureService structureService, ServerTypeService serverTypeService,
                        VersionOptionsHelper versionOptionsHelper, SprintOptionsHelper sprintOptionsHelper) {
        this.asyncUtils = asyncUtils;
        this.launchDarklyService = launchDarklyService;
        this.jsmPortalService = jsmPortalService;
        this.jiraFieldService = jiraFieldService;
        this.jsmPortalProjectPermissionsService = jsmPortalProjectPermissionsService;
        this.userService = userService;
        this.structureService = structureService;
        this.serverTypeService = serverTypeService;
        this.versionOptionsHelper = versionOptionsHelper;
        this.sprintOptionsHelper = sprintOptionsHelper;
    }

    /**
     * Builds the base query for a chart request. Projects become a project IN list. Structures use
     * the structure() JQL function on SERVER and an explicit issue-id list otherwise. Simple
     * search uses its own JQL with ORDER BY stripped, or the id list when structure ids were
     * resolved. JQL and saved filters go through convertToJql with ORDER BY removed. A blank query
     * gives "". A null searchType fails in the switch, and an unlisted type throws
     * IllegalArgumentException.
     */
    private String getJql(SearchType searchType, String paramQuery, String simpleSearchJql, List<Project> projects,
                          List<Structure> structures, List<String> structuresIssueIds) {
        switch (searchType) {
            case PROJECTS:
                return convertProjectsToJql(projects);
            case STRUCTURES:
                return serverTypeService.getServerType() == ServerType.SERVER
                        ? convertStructuresToJql(structures)
                        : convertStructuresIssueIdsToJql(structuresIssueIds, simpleSearchJql);
            case SIMPLE_SEARCH:
                // A null id list means no structures were unpacked for this request (see
                // getStructuresIssueIds). In that case only the simple-search JQL counts, and a
                // null one becomes "".
                return structuresIssueIds == null
                        ? simpleSearchJql == null ? "" : removeOrderByClause(simpleSearchJql)
                        : convertStructuresIssueIdsToJql(structuresIssueIds, simpleSearchJql);
            case JQL:
            case SAVED_FILTERS:
                return StringUtils.isNotBlank(paramQuery) ? convertToJql(paramQuery, searchType, true) : "";
            default:
                throw new IllegalArgumentException(String.format("Search type %s not supported", searchType));
        }
    }

    /**
     * Keys are wrapped in quotes as they are. Keys A and B give project IN ("A","B"), and a null
     * or empty list gives "" so addFilter leaves the query unchanged.
     */
    public String convertProjectsToJql(List<Project> projects) {
        return CollectionUtils.isNotEmpty(projects) ? projects.stream()
                .map(Project::getKey)
                .map(this::quote)
                .collect(Collectors.joining(",", "project IN (", ")")) : "";
    }

    /**
     * Each structure key has its quotes escaped before quoting. Two structures X and Y give (issue
     * in structure("X") OR issue in structure("Y")).
     */
    private String convertStructuresToJql(List<Structure> structures) {
        if (CollectionUtils.isEmpty(structures)) {
            return "";
        }
        return structures.stream()
                .map(structure -> "issue in structure(" + quote(com.obvoto.atlassian.confluence.common.utils.StringUtils.escapeQuotes(structure.getKey())) + ")")
                .collect(Collectors.joining(" OR ", "(", ")"));
    }

    /**
     * The ids are joined unquoted: 10 and 11 give id IN (10,11). A null or empty list is replaced
     * by the clause "project is empty". The result is ANDed onto simpleSearchJql, and addFilter
     * returns the clause alone when simpleSearchJql is null.
     */
    private String convertStructuresIssueIdsToJql(List<String> structuresIssueIds, String simpleSearchJql) {
        return addFilter(simpleSearchJql, CollectionUtils.isEmpty(structuresIssueIds)
                ? "project is empty"
                : structuresIssueIds.stream().collect(Collectors.joining(",", "id IN (", ")")));
    }

    /**
     * Adds the surrounding quotes only and leaves inner quotes unescaped. convertStructuresToJql
     * escapes before calling.
     */
    private String quote(String str) {
        return "\"" + str + "\"";
    }

    /**
     * Only JQL and SAVED_FILTERS change the input. For SAVED_FILTERS the query is a filter
     * reference: it is escaped, quoted and wrapped, so abc becomes filter IN ("abc"), and
     * removeOrderBy has no effect. Unlisted types give "".
     */
    public String convertToJql(String query, SearchType searchType, boolean removeOrderBy) {
        switch (searchType) {
            case PROJECTS:
            case STRUCTURES:
            case SIMPLE_SEARCH:
                return query;
            case JQL:
                return removeOrderBy ? removeOrderByClause(query) : query;
            case SAVED_FILTERS:
                query = String.format("\"%s\"", com.obvoto.atlassian.confluence.common.utils.StringUtils.escapeQuotes(query));
                return "filter IN (" + query + ")";
            default:
                return "";
        }
    }

    /**
     * Maps every segment value that is not null to an SLA clause on the chart-by field and ORs
     * them inside one pair of parentheses. It returns null when nothing non-blank results, and
     * callers such as getSlaJql and getCustomTotalSlaJql then fall back to the other query or drop
     * the segment.
     */
    private String convertSlaSegmentToQuery(SegmentDefinition segmentDefinition, ChartByField chartBy) {
        final String jql = segmentDefinition.getSegments()
                .stream()
                .filter(segment -> segment.getValue() != null)
                .map(segment -> convertSlaValueToQuery(segment.getValue(), chartBy.getClauseId()))
                .collect(Collectors.joining(" OR "));

        return StringUtils.isNotBlank(jql)
                ? "(" + jql + ")"
                : null;
    }

    /**
     * Each label maps to a positive or negated SLA JQL function on the given clause id. "Paused"
     * with clause id X gives X = paused(), and "Not Paused" gives X != paused(). Labels not listed
     * give "". The caller filters out null values, which a switch on a String cannot take.
     */
    private String convertSlaValueToQuery(String value, String chartByClauseId) {
        switch (value) {
            case "Breached":
                return chartByClauseId + " = breached()";
            case "Not Breached":
                return chartByClauseId + " != breached()";
            case "Ever Breached":
                return chartByClauseId + " = everBreached()";
            case "Never Breached":
                return chartByClauseId + " != everBreached()";
            case "Completed":
                return chartByClauseId + " = completed()";
            case "Not Completed":
                return chartByClauseId + " != completed()";
            case "Paused":
                return chartByClauseId + " = paused()";
            case "Not Paused":
                return chartByClauseId + " != paused()";
            case "Running":
                return chartByClauseId + " = running()";
            case "Not Running":
                return chartByClauseId + " != running()";
            default:
                return "";
        }
    }

    /**
     * Differs from getJql in three ways: simple-search and JQL queries keep their ORDER BY, the
     * server type is passed in rather than read from serverTypeService, and unsupported types give
     * "" instead of throwing.
     */
    public String convertToJql(Search search, List<String> structuresIssueIds, String simpleSearchJql, ServerType serverType) {
        switch (search.getType()) {
            case PROJECTS:
                return convertProjectsToJql(search.getProjects());
            case STRUCTURES:
                return serverType == ServerType.SERVER ? convertStructuresToJql(search.getStructures()) : convertStructuresIssueIdsToJql(structuresIssueIds, simpleSearchJql);
            case SIMPLE_SEARCH:
                return structuresIssueIds == null ? simpleSearchJql == null ? "" : simpleSearchJql : convertStructuresIssueIdsToJql(structuresIssueIds, simpleSearchJql);
            case JQL:
                return search.getQuery();
            case SAVED_FILTERS:
                return convertSavedFilterToJql(search.getSavedFilter());
            default:
                return "";
        }
    }

    /**
     * Same wrapping as the SAVED_FILTERS branch of convertToJql, except that a blank or null
     * filter gives "" instead of filter IN ("").
     */
    public String convertSavedFilterToJql(String savedFilter) {
        if (StringUtils.isBlank(savedFilter)) {
            return "";
        }
        savedFilter = String.format("\"%s\"", com.obvoto.atlassian.confluence.common.utils.StringUtils.escapeQuotes(savedFilter));
        return "filter IN (" + savedFilter + ")";
    }

    /**
     * Group 1 is the search part, taken lazily. Group 2 is an optional "order by" tail, matched
     * without regard to case, with any whitespace or none between the two words, and spanning
     * newlines through DOTALL. Because group 2 is optional and the pattern is anchored at both
     * ends, any string matches. The split happens at the first place those words appear.
     * Whitespace before the tail, or trailing whitespace when there is no tail, is left out of
     * group 1: "a = 1 ORDER BY created" splits into "a = 1" and "ORDER BY created".
     */
    private static final Pattern JQL_PATTERN = Pattern.compile("^(.*?)\\s*(order\\s*by.*)?$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Returns group 1 of JQL_PATTERN, so the result never ends in whitespace. A null argument
     * throws from Pattern.matcher.
     */
    public String removeOrderByClause(String jql) {
        Matcher matcher = JQL_PATTERN.matcher(jql);
        String searchPart = jql;
        if (matcher.matches()) {
            searchPart = matcher.group(1);
        }
        return searchPart;
    }

    /**
     * Left fold through addFilter, so each filter is ANDed onto the result so far. Null or blank
     * filters are skipped. Filters "b=2" and "c=3" on "a=1" give ((a=1) AND (b=2)) AND (c=3).
     */
    public String addFilters(String jql, String... filters) {
        return Arrays.stream(filters).reduce(jql, this::addFilter);
    }

    /**
     * Same fold as the varargs form. The collection itself must not be null, but null elements are
     * skipped by addFilter.
     */
    public String addFilters(String jql, Collection<String> filters) {
        return filters.stream().reduce(jql, this::addFilter);
    }

    /**
     * A null base returns the filter untouched, and a blank filter returns the base untouched.
     * Otherwise the base is split into its search part and its ORDER BY tail. When the base has a
     * tail, any ORDER BY in the filter is dropped so the result has a single tail, at the end.
     * "project = A ORDER BY rank" with "status = Done" gives (project = A) AND (status = Done)
     * ORDER BY rank. An empty search part gives just the filter followed by the tail.
     */
    public String addFilter(String jql, String filter) {
        if (jql == null) {
            return filter;
        }
        if (StringUtils.isBlank(filter)) {
            return jql;
        }
        Matcher matcher = JQL_PATTERN.matcher(jql);
        String orderByPart = null;
        if (matcher.matches()) {
            jql = matcher.group(1);
            orderByPart = matcher.group(2);
        } else {
            jql = "";
        }
        // A filter that was only an ORDER BY becomes blank here and adds no AND at the next step.
        if (StringUtils.isNotBlank(orderByPart)) {
            filter = removeOrderByClause(filter);
        }
        if (StringUtils.isNotBlank(filter)) {
            jql = jql.length() > 0 ? String.format("(%s) AND (%s)", jql, filter) : filter;
        }
        if (StringUtils.isNotBlank(orderByPart)) {
            jql = jql + (jql.length() > 0 ? " " : "") + orderByPart;
        }
        return jql;
    }

    /**
     * Keeps only quick filters whose id starts with filter-toggle and that have options, or whose
     * id starts with jql-toggle and that have a query. Each is converted by JqlFilterableHelper,
     * wrapped in parentheses and joined with OR when the operation is OR, otherwise with AND (a
     * null operation counts as AND). A null or empty list gives null, but a list where every
     * filter is dropped gives "".
     */
    public String convertQuickFilters(QuickFilters quickFilters) {
        if (quickFilters == null || CollectionUtils.isEmpty(quickFilters.getFilters())) {
            return null;
        }
        String joiningOperation = quickFilters.getOperation() == Operation.OR ? " OR " : " AND ";
        return quickFilters.getFilters().stream()
                .filter(quickFilter -> StringUtils.isNotBlank(quickFilter.getId())
                        && ((quickFilter.getId().startsWith("filter-toggle") && CollectionUtils.isNotEmpty(quickFilter.getOptions()))
                        || (quickFilter.getId().startsWith("jql-toggle") && StringUtils.isNotBlank(quickFilter.getQuery())))
                )
                .map(JqlFilterableHelper::toJqlQuery)
                .filter(StringUtils::isNotBlank)
                .map(quickFilterJql -> "(" + quickFilterJql + ")")
                .collect(Collectors.joining(joiningOperation));
    }

    /**
     * Like the single-argument form, but a filter must also have its id in the restricted list.
     * The restricted list's operation wins when set, else the one from quickFilters. Null or empty
     * on either side gives null, meaning no quick-filter clause at all.
     */
    public String convertQuickFilters(QuickFilters quickFilters, QuickFilters restrictedQuickFilters) {
        if (quickFilters == null || CollectionUtils.isEmpty(quickFilters.getFilters())
                || restrictedQuickFilters == null || CollectionUtils.isEmpty(restrictedQuickFilters.getFilters())) {
            return null;
        }
        final String joiningOperation = (restrictedQuickFilters.getOperation() != null ? restrictedQuickFilters.getOperation() : quickFilters.getOperation()) == Operation.OR ? " OR " : " AND ";
        final Set<String> allowedFilters = restrictedQuickFilters.getFilters().stream().map(quickFilter -> quickFilter.getId()).collect(Collectors.toSet());
        return quickFilters.getFilters().stream()
                .filter(quickFilter -> StringUtils.isNotBlank(quickFilter.getId())
                        && allowedFilters.contains(quickFilter.getId())
                        && (quickFilter.getId().startsWith("filter-toggle") && CollectionUtils.isNotEmpty(quickFilter.getOptions())
                        || quickFilter.getId().startsWith("jql-toggle") && StringUtils.isNotBlank(quickFilter.getQuery()))
                )
                .map(JqlFilterableHelper::toJqlQuery)
                .filter(StringUtils::isNotBlank)
                .map(quickFilterJql -> "(" + quickFilterJql + ")")
                .collect(Collectors.joining(joiningOperation));
    }

    /**
     * Narrows the base query for segment counting. The aggregation not-empty filter is added only
     * outside the editor, when not fetching all issues, and when neither series shows zero counts
     * (a null series2 counts as not showing them). The series filters are always added. addFilters
     * skips the blank ones, so the base query can come back unchanged. series1 must not be null.
     */
    public String getSegmentsFilteredJql(String simpleSearchJql, List<Field> aggregationFields, List<String> structuresIssueIds, CustomChartsParams params,
                                         JiraFields jiraFields, boolean isEditor, boolean fetchAllIssues) {
        final String jql = getJql(params.getSearchType(), params.getQuery(), simpleSearchJql, params.getProjects(), params.getStructures(), structuresIssueIds);
        Series series1 = params.getSeries1();
        Series series2 = params.getSeries2();
        List<String> filters = new ArrayList<>();
        if (!isEditor && !fetchAllIssues && !series1.isShowZeroCounts() && (series2 == null || !series2.isShowZeroCounts())) {
            filters.add(optimizeAggregationFilter(aggregationFields, params, jiraFields));
        }
        filters.addAll(optimizeSeriesFilters(params.getDisplayOptions(), series1, series2, jiraFields, isEditor));
        return addFilters(jql, filters);
    }

    /**
     * Returns four clauses in a fixed order: the series date-range filter, the series not-empty
     * filter, the version-options filter and the sprint-options filter. Any of them may be blank,
     * and the caller ANDs the rest. series2 is considered only for 2D chart types; a null
     * displayOptions or chart type means series1 alone.
     */
    private List<String> optimizeSeriesFilters(DisplayOptions displayOptions, Series series1, Series series2, JiraFields jiraFields, boolean isEditor) {
        final ChartType chartType = displayOptions == null ? null : displayOptions.getChartType();
        final List<Series> seriesList = chartType != null && is2D(chartType)
                ? Arrays.asList(series1, series2)
                : Arrays.asList(series1);
        // Issue-history mode is decided by series1 only and changes how every series below is
        // filtered.
        final boolean isIssueHistory = series1 != null && "custom-charts-issue-history".equals(series1.getChartById());
        final String seriesFilter = seriesList.stream()
                .filter(Objects::nonNull)
                .map(series -> {
                    // Issue-history and worklog-author series add no range clause here. A
                    // worklog-date series is bounded on worklogDate, and in editor mode, or when
                    // empty values are included, its empty check falls on timespent (see
                    // getEmptyClauseId).
                    if ("custom-charts-issue-history".equals(series.getChartById()) || "custom-charts-worklog-author".equals(series.getChartById())) {
                        return null;
                    } else if ("custom-charts-worklog-date".equals(series.getChartById())) {
                        return series.getDateSegmentsConfiguration() == null
                                ? null
                                : getRangeJqlClauses(series.getDateSegmentsConfiguration(), displayOptions,  "worklogDate", isEditor || ParamsUtil.isIncludeEmpty(series));
                    }

                    final ChartByField chartBy = jiraFields.getByIdOrNull(series.getChartById());
                    if (chartBy == null) {
                        return null;
                    }
                    // When series1 is issue history, any other series with a known field gets
                    // series1's issue-history created bound instead of its own date range, outside
                    // the editor.
                    if (isIssueHistory && !isEditor) {
                        return getIssueHistoryFilter(series1.getDateSegmentsConfiguration(), displayOptions);
                    }
                    // Only date-typed fields with a date segment configuration give a range
                    // clause. Editor mode always adds the "is empty" alternative so the editor
                    // sees undated issues too.
                    if (!isDateField(chartBy) || series.getDateSegmentsConfiguration() == null) {
                        return null;
                    }
                    return getRangeJqlClauses(series.getDateSegmentsConfiguration(), displayOptions, chartBy.getClauseId(), isEditor || ParamsUtil.isIncludeEmpty(series));
                })
                .filter(Objects::nonNull)
                .collect(Collectors.joining(" OR "));
        final String versionOptionsFilter = versionOptionsHelper.getVersionOptionsFilter(jiraFields, isEditor, seriesList);
        final String sprintOptionsFilter = sprintOptionsHelper.getSprintOptionsFilter(jiraFields, isEditor, seriesList);
        // Not-empty narrowing, skipped in the editor and in issue-history mode. Each series that
        // excludes empty values needs timespent set when it is a worklog chart-by. Otherwise any
        // one of its matched fields must be non-empty, ORed together. Date fields and unknown
        // fields are skipped, since their empty handling is in the range clause. Per-series groups
        // are parenthesised and ANDed: fields f1 and f2 on series1 and g on series2 give (f1 check
        // OR f2 check) AND (g check).
        final String seriesEmptyOptimizationFilter = (isEditor || isIssueHistory) ? "" : seriesList.stream()
                .filter(Objects::nonNull)
                .filter(series -> !ParamsUtil.isIncludeEmpty(series))
                .map(series -> {
                    if (isWorklogChartBy(series.getChartById())) {
                        return ParamsUtil.toNotEmptyFilter(ParamsUtil.EmptyType.EMPTY, "timespent");
                    } else {
                        final ChartByField chartBy = jiraFields.getByIdOrNull(series.getChartById());
                        if (chartBy == null || isDateField(chartBy)) {
                            return null;
                        } else {
                            List<ChartByField> chartByFields = getListOfFields(series.isMatchSameFields(), chartBy, jiraFields);
                            return chartByFields.stream()
                                    .map(ParamsUtil::toNotEmptyFilter)
                                    .filter(Objects::nonNull)
                                    .collect(Collectors.joining(" OR "));
                        }
                    }
                })
                .filter(StringUtils::isNotEmpty)
                .map(clause -> "(" + clause + ")")
                .collect(Collectors.joining(" AND "));
        return Arrays.asList(seriesFilter, seriesEmptyOptimizationFilter, versionOptionsFilter, sprintOptionsFilter);
    }

    /**
     * Blank values give null. A value with a space, an @ or a double quote is quoted, with inner
     * quotes backslash-escaped: In Progress becomes "In Progress", and a"b becomes "a\"b". Other
     * values stay bare.
     */
    public String sanitizeFieldOptionValue(String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        return (value.contains(" ") || value.contains("@") || value.contains("\"")) ? ("\"" + value.replace("\"", "\\\"") + "\"") : value;
    }

    /**
     * Returns inclusive yyyy-MM-dd from and to strings, computed in the caller's zone. A null
     * range, ALL_DATES or an unlisted type gives (null, null). "Now" comes from currentTime or,
     * when it is missing, the system clock. BETWEEN_DATES passes its strings through unchanged.
     * PAST_N cases go from N days before today to today, so PAST_7_DAYS on the 10th of a month
     * gives the 3rd to the 10th. Week cases start on the configured week-start day, defaulting to
     * Monday, and end six days later.
     */
    public Pair<String, String> getTempoWorklogBoundaries(DateRange dateRange, CurrentDateTime currentTime, DisplayOptions displayOptions) {
        if (dateRange == null || dateRange.getRange() == null) {
            return Pair.of(null, null);
        }
        final Long now = currentTime == null || currentTime.getNow() == null ? System.currentTimeMillis() : currentTime.getNow();
        final ZoneInfo zoneInfo = currentTime == null ? null : currentTime.getZoneInfo();
        ZonedDateTime fromDate;
        ZonedDateTime toDate;
        switch (dateRange.getRange()) {
            case ALL_DATES:
                return Pair.of(null, null);
            case BETWEEN_DATES:
                return Pair.of(dateRange.getFrom(), dateRange.getTo());
            case DYNAMIC_RANGE:
                // Each side of a dynamic range is converted on its own. A blank side stays null,
                // giving an open-ended bound.
                ZonedDateTime dateTime = getDateTimeInTimezone(now, zoneInfo);
                return Pair.of(
                        StringUtils.isBlank(dateRange.getFrom()) ? null : toDateString(JqlDateCalculationUtils.dynamicRangeToZoneDateTime(dateTime, dateRange.getFrom())),
                        StringUtils.isBlank(dateRange.getTo()) ? null : toDateString(JqlDateCalculationUtils.dynamicRangeToZoneDateTime(dateTime, dateRange.getTo())));
            case PAST_24_HOURS:
                return Pair.of(
                        toDateString(getDateTimeInTimezone(now, zoneInfo).minusDays(1)),
                        toDateString(getDateTimeInTimezone(now, zoneInfo)));
            case PAST_3_DAYS:
                return Pair.of(
                        toDateString(getDateTimeInTimezone(now, zoneInfo).minusDays(3L)),
                        toDateString(getDateTimeInTimezone(now, zoneInfo)));
            case PAST_7_DAYS:
                return Pair.of(
                        toDateString(getDateTimeInTimezone(now, zoneInfo).minusDays(7L)),
                        toDateString(getDateTimeInTimezone(now, zoneInfo)));
            case PAST_30_DAYS:
                return Pair.of(
                        toDateString(getDateTimeInTimezone(now, zoneInfo).minusDays(30L)),
                        toDateString(getDateTimeInTimezone(now, zoneInfo)));
            case PAST_90_DAYS:
                return Pair.of(
                        toDateString(getDateTimeInTimezone(now, zoneInfo).minusDays(90L)),
                        toDateString(getDateTimeInTimezone(now, zoneInfo)));
            case THIS_WEEK:
                ZonedDateTime zonedDate = getDateTimeInTimezone(now, zoneInfo);
                DayOfWeek weekStartDay = getDayOfWeek(displayOptions, dateRange);
                fromDate = zonedDate.with(TemporalAdjusters.previousOrSame(weekStartDay));
                toDate = fromDate.plusDays(6);

                return Pair.of(
                        DATE_FORMATTER.format(fromDate),
                        DATE_FORMATTER.format(toDate));
            case THIS_MONTH:
                zonedDate = getDateTimeInTimezone(now, zoneInfo);
                fromDate = zonedDate.with(TemporalAdjusters.firstDayOfMonth());
                toDate = zonedDate.with(TemporalAdjusters.lastDayOfMonth());

                return Pair.of(
                        DATE_FORMATTER.format(fromDate),
                        DATE_FORMATTER.format(toDate));
            case THIS_QUARTER:
                zonedDate = getDateTimeInTimezone(now, zoneInfo);
                // Setting DAY_OF_QUARTER to 1 jumps to the quarter's first day; two months later,
                // at month end, is the quarter's last day. For a day in May that is April 1st to
                // June 30th.
                fromDate = zonedDate.with(IsoFields.DAY_OF_QUARTER, 1L);
                toDate =  fromDate.plusMonths(2).with(TemporalAdjusters.lastDayOfMonth());

                return Pair.of(
                        DATE_FORMATTER.format(fromDate),
                        DATE_FORMATTER.format(toDate));
            case THIS_YEAR:
                zonedDate = getDateTimeInTimezone(now, zoneInfo);
                fromDate = zonedDate.with(TemporalAdjusters.firstDayOfYear());
                toDate =  zonedDate.with(TemporalAdjusters.lastDayOfYear());

                return Pair.of(
                        DATE_FORMATTER.format(fromDate),
                        DATE_FORMATTER.format(toDate));
            case LAST_WEEK:
                zonedDate = getDateTimeInTimezone(now, zoneInfo);
                weekStartDay = getDayOfWeek(displayOptions, dateRange);
                // Last week is this week's start day moved back seven days. With a Monday start on
                // a Wednesday, it runs from the Monday nine days earlier to the Sunday three days
                // earlier.
                fromDate = zonedDate.with(TemporalAdjusters.previousOrSame(weekStartDay)).minusWeeks(1);
                toDate =  fromDate.plusDays(6);

                return Pair.of(
                        DATE_FORMATTER.format(fromDate),
                        DATE_FORMATTER.format(toDate));
            case LAST_MONTH:
                zonedDate = getDateTimeInTimezone(now, zoneInfo);
                fromDate = zonedDate.with(TemporalAdjusters.firstDayOfMonth()).minusMonths(1);
                toDate =  fromDate.with(TemporalAdjusters.lastDayOfMonth());

                return Pair.of(
                        DATE_FORMATTER.format(fromDate),
                        DATE_FORMATTER.format(toDate));
            case LAST_QUARTER:
                zonedDate = getDateTimeInTimezone(now, zoneInfo);
                fromDate = zonedDate.with(IsoFields.DAY_OF_QUARTER, 1L).minusMonths(3);
                toDate =  fromDate.plusMonths(2).with(TemporalAdjusters.lastDayOfMonth());

                return Pair.of(
                        DATE_FORMATTER.format(fromDate),
                        DATE_FORMATTER.format(toDate));
            case LAST_YEAR:
                zonedDate = getDateTimeInTimezone(now, zoneInfo);
                fromDate =  zonedDate.with(TemporalAdjusters.firstDayOfYear()).minusYears(1);
                toDate =  zonedDate.with(TemporalAdjusters.lastDayOfYear()).minusYears(1);

                return Pair.of(
                        DATE_FORMATTER.format(fromDate),
                        DATE_FORMATTER.format(toDate));
            default:
                return Pair.of(null, null);
        }
    }

    /**
     * Same ranges as the string version, but as epoch milliseconds, with days widened to
     * LocalTime.MIN and LocalTime.MAX (end of day to the nanosecond). The week start comes from
     * the caller, not from displayOptions. When useWorklogTimeZoneDates is true (null counts as
     * false), each bound is reread through timeZoneSafeEpoch, so a day's local wall times stretch
     * to cover that date in every offset from UTC+14 to UTC-12.
     */
    public Pair<Long, Long> getJiraWorklogBoundaries(DateRange dateRange, CurrentDateTime currentTime, DayOfWeek weekStartDay, Boolean useWorklogTimeZoneDates) {
        if (dateRange == null || dateRange.getRange() == null) {
            return Pair.of(null, null);
        }
        final long now = currentTime == null || currentTime.getNow() == null ? System.currentTimeMillis() : currentTime.getNow();
        final ZoneInfo zoneInfo = currentTime == null ? null : currentTime.getZoneInfo();

        ZonedDateTime fromDate;
        ZonedDateTime toDate;
        ZonedDateTime zonedDate;
        boolean applyTimeZoneSafeDate = BooleanUtils.isTrue(useWorklogTimeZoneDates);

        switch (dateRange.getRange()) {
            case ALL_DATES:
                return Pair.of(null, null);
            case BETWEEN_DATES:
                // BETWEEN_DATES strings must be yyyy-MM-dd. They are placed in the caller's zone
                // and then moved to the start or end of that day.
                fromDate = StringUtils.isBlank(dateRange.getFrom()) ? null : getDateTimeInTimezone(dateRange.getFrom(), zoneInfo).with(LocalTime.MIN);
                toDate = StringUtils.isBlank(dateRange.getTo()) ? null : getDateTimeInTimezone(dateRange.getTo(), zoneInfo).with(LocalTime.MAX);

                return getJiraWorklogBoundaries(applyTimeZoneSafeDate, fromDate, toDate);
            case DYNAMIC_RANGE:
                ZonedDateTime dateTime = getDateTimeInTimezone(now, zoneInfo);
                return getJiraWorklogBoundaries(applyTimeZoneSafeDate,
                        JqlDateCalculationUtils.dynamicRangeToZoneDateTime(dateTime, dateRange.getFrom()),
                        JqlDateCalculationUtils.dynamicRangeToZoneDateTime(dateTime, dateRange.getTo()));
            case PAST_24_HOURS:
                // PAST_N ranges keep the current time of day rather than snapping to midnight:
                // PAST_24_HOURS runs from exactly one day before now to now. The end is the raw
                // now unless the time-zone-safe mode applies.
                return getJiraWorklogBoundaries(applyTimeZoneSafeDate, zoneInfo, getDateTimeInTimezone(now, zoneInfo).minusDays(1), now);
            case PAST_3_DAYS:
                return getJiraWorklogBoundaries(applyTimeZoneSafeDate, zoneInfo, getDateTimeInTimezone(now, zoneInfo).minusDays(3L), now);
            case PAST_7_DAYS:
                return getJiraWorklogBoundaries(applyTimeZoneSafeDate, zoneInfo, getDateTimeInTimezone(now, zoneInfo).minusDays(7L), now);
            case PAST_30_DAYS:
                return getJiraWorklogBoundaries(applyTimeZoneSafeDate, zoneInfo, getDateTimeInTimezone(now, zoneInfo).minusDays(30L), now);
            case PAST_90_DAYS:
                return getJiraWorklogBoundaries(applyTimeZoneSafeDate, zoneInfo, getDateTimeInTimezone(now, zoneInfo).minusDays(90L), now);
            case THIS_WEEK:
                zonedDate = getDateTimeInTimezone(now, zoneInfo);
                fromDate = zonedDate.with(TemporalAdjusters.previousOrSame(weekStartDay)).with(LocalTime.MIN);
                toDate = fromDate.plusDays(6).with(LocalTime.MAX);

                return getJiraWorklogBoundaries(applyTimeZoneSafeDate, fromDate, toDate);
            case THIS_MONTH:
                zonedDate = getDateTimeInTimezone(now, zoneInfo);
                fromDate = zonedDate.with(TemporalAdjusters.firstDayOfMonth()).with(LocalTime.MIN);
                toDate = zonedDate.with(TemporalAdjusters.lastDayOfMonth()).with(LocalTime.MAX);

                return getJiraWorklogBoundaries(applyTimeZoneSafeDate, fromDate, toDate);
            case THIS_QUARTER:
                zonedDate = getDateTimeInTimezone(now, zoneInfo);
                fromDate = zonedDate.with(IsoFields.DAY_OF_QUARTER, 1L).with(LocalTime.MIN);
                toDate =  fromDate.plusMonths(2).with(TemporalAdjusters.lastDayOfMonth()).with(LocalTime.MAX);

                return getJiraWorklogBoundaries(applyTimeZoneSafeDate, fromDate, toDate);
            case THIS_YEAR:
                zonedDate = getDateTimeInTimezone(now, zoneInfo);
                fromDate = zonedDate.with(TemporalAdjusters.firstDayOfYear()).with(LocalTime.MIN);
                toDate =  zonedDate.with(TemporalAdjusters.lastDayOfYear()).with(LocalTime.MAX);

                return getJiraWorklogBoundaries(applyTimeZoneSafeDate, fromDate, toDate);
            case LAST_WEEK:
                zonedDate = getDateTimeInTimezone(now, zoneInfo);
                fromDate = zonedDate.with(TemporalAdjusters.previousOrSame(weekStartDay)).minusWeeks(1).with(LocalTime.MIN);
                toDate =  fromDate.plusDays(6).with(LocalTime.MAX);

                return getJiraWorklogBoundaries(applyTimeZoneSafeDate, fromDate, toDate);
            case LAST_MONTH:
                zonedDate = getDateTimeInTimezone(now, zoneInfo);
                fromDate = zonedDate.with(TemporalAdjusters.firstDayOfMonth()).minusMonths(1).with(LocalTime.MIN);
                toDate =  fromDate.with(TemporalAdjusters.lastDayOfMonth()).with(LocalTime.MAX);

                return getJiraWorklogBoundaries(applyTimeZoneSafeDate, fromDate, toDate);
            case LAST_QUARTER:
                zonedDate = getDateTimeInTimezone(now, zoneInfo);
                fromDate = zonedDate.with(IsoFields.DAY_OF_QUARTER, 1L).minusMonths(3).with(LocalTime.MIN);
                toDate =  fromDate.plusMonths(2).with(TemporalAdjusters.lastDayOfMonth()).with(LocalTime.MAX);

                return getJiraWorklogBoundaries(applyTimeZoneSafeDate, fromDate, toDate);
            case LAST_YEAR:
                zonedDate = getDateTimeInTimezone(now, zoneInfo);
                fromDate =  zonedDate.with(TemporalAdjusters.firstDayOfYear()).minusYears(1).with(LocalTime.MIN);
                toDate =  fromDate.with(TemporalAdjusters.lastDayOfYear()).with(LocalTime.MAX);

                return getJiraWorklogBoundaries(applyTimeZoneSafeDate, fromDate, toDate);

            default:
                return Pair.of(null, null);
        }
    }

    /**
     * Variant for an exact end instant. In time-zone-safe mode the end is first turned into the
     * caller's wall time and then reread at UTC-12, which moves it twelve hours later when the
     * caller is at UTC.
     */
    private Pair<Long, Long> getJiraWorklogBoundaries(boolean applyTimeZoneSafeDate, ZoneInfo zoneInfo, ZonedDateTime fromDate, long toDate) {
        return Pair.of(
                fromDate ==  null ? null : timeZoneSafeEpoch(applyTimeZoneSafeDate, fromDate, true),
                applyTimeZoneSafeDate ? timeZoneSafeEpoch(getDateTimeInTimezone(toDate, zoneInfo), false) : toDate
                );
    }

    /**
     * Either bound may be null, for example from an open-ended between-dates or dynamic range, and
     * stays null in the pair.
     */
    private Pair<Long, Long> getJiraWorklogBoundaries(boolean applyTimeZoneSafeDate, ZonedDateTime fromDate, ZonedDateTime toDate) {
        return Pair.of(
                fromDate ==  null ? null : timeZoneSafeEpoch(applyTimeZoneSafeDate, fromDate, true),
                toDate == null ? null : timeZoneSafeEpoch(applyTimeZoneSafeDate, toDate, false)
        );
    }

    /**
     * Keeps the wall-clock time and drops the original zone, reading it at UTC+14 for a lower
     * bound or UTC-12 for an upper bound. Local midnight as a lower bound becomes 10:00 UTC on the
     * previous day. 23:59:59.999 as an upper bound becomes 11:59:59.999 UTC on the next day, since
     * toEpochMilli drops the sub-millisecond part. The spread between the two offsets is 26 hours.
     */
    private long timeZoneSafeEpoch(ZonedDateTime zonedDateTime, boolean isFrom) {
        ZoneId zoneId = ZoneId.ofOffset("UTC", ZoneOffset.ofHours(isFrom ? 14 : -12));
        return ZonedDateTime.of(zonedDateTime.toLocalDateTime(), zoneId).toInstant().toEpochMilli();
    }

    /**
     * Without the flag the instant is taken as it is in its own zone.
     */
    private long timeZoneSafeEpoch(boolean apply, ZonedDateTime zonedDateTime, boolean isFrom) {
        if (!apply) {
            return zonedDateTime.toInstant().toEpochMilli();
        }

        return timeZoneSafeEpoch(zonedDateTime, isFrom);
    }

    private String toDateString(ZonedDateTime zonedDateTime) {
        return DATE_FORMATTER.format(zonedDateTime);
    }

    /**
     * The zone comes from IssuesDatesHelper. Only when that gives null does the JVM default zone
     * apply.
     */
    private ZonedDateTime getDateTimeInTimezone(long epochDate, ZoneInfo zoneInfo) {
        Instant instant = Instant.ofEpochMilli(epochDate);
        ZoneId zoneId = IssuesDatesHelper.getZoneId(zoneInfo);
        if (zoneId == null) {
            zoneId = ZoneId.systemDefault();
        }
        return ZonedDateTime.ofInstant(instant, zoneId);
    }

    /**
     * Zone choice is left to IssuesDatesHelper, with a separate choice for the from and to sides,
     * and there is no default-zone fallback here. The time-zone-safe dynamic range in
     * getRangeJqlFilter uses this with an empty ZoneInfo.
     */
    private ZonedDateTime getDateTimeInTimezone(long epochDate, ZoneInfo zoneInfo, boolean isFrom) {
        Instant instant = Instant.ofEpochMilli(epochDate);
        ZoneId zoneId = IssuesDatesHelper.getZoneId(zoneInfo, isFrom);
        return ZonedDateTime.ofInstant(instant, zoneId);
    }

    /**
     * Gives null when the string is blank or not yyyy-MM-dd. The current time of day is attached
     * only so a ZonedDateTime exists; the callers then replace it with the start or end of the
     * day.
     */
    private ZonedDateTime getDateTimeInTimezone(String dateString, ZoneInfo zoneInfo) {
        LocalDate localDate = toLocalDate(dateString, DATE_FORMATTER);
        if (localDate == null) {
            return null;
        }
        return ZonedDateTime.of(localDate, LocalTime.now(), IssuesDatesHelper.getZoneId(zoneInfo));
    }

    /**
     * The global query loses its ORDER BY before the segment clause is ANDed on, so the result
     * never has one. A null global query gives the segment clause alone.
     */
    public String getDevelopmentDataJql(String globalQuery, String chartById, SegmentDefinition segment) {
        String jql = convertDevelopmentDataValueToQuery(chartById, segment);
        return globalQuery == null ? jql : addFilter(removeOrderByClause(globalQuery), jql);
    }

    /**
     * Every segment's value clauses are ORed into a single flat list, so segments [a, b] and [c]
     * give a OR b OR c before being ANDed onto the global query.
     */
    public String getCustomTotalDevelopmentDataJql(String globalQuery, String chartById, Collection<SegmentDefinition> segmentsData) {
        String totalQuery = segmentsData.stream()
                .map(segment -> convertDevelopmentDataValueToQuery(chartById, segment))
                .collect(Collectors.joining(" OR "));
        return globalQuery == null ? totalQuery : addFilter(removeOrderByClause(globalQuery), totalQuery);
    }

    /**
     * Values within one segment are ORed without their own parentheses, and the caller's addFilter
     * wraps the whole expression.
     */
    private String convertDevelopmentDataValueToQuery(String chartById, SegmentDefinition segment) {
        List<SegmentData> segments = segment.getSegments();
        return segments.stream().map(segmentData -> getDevelopmentDataValueToQuery(chartById, segmentData.getValue()))
                .collect(Collectors.joining(" OR "));

    }

    /**
     * Maps a development-data chart-by id and segment value to a text-match clause. Value
     * spellings are not copied as they are: deployment "in-progress" becomes in_progress, while
     * build "in-progress" becomes "in progress", and "rolled-back" becomes rolled_back. An unknown
     * id or value gives "". A null argument fails in the switch.
     */
    String getDevelopmentDataValueToQuery(String chartById, String value) {

        switch (chartById) {
            case "custom-charts-dev-data-feature-flag-status":
                switch (value) {
                    case "feature-flag-partial-rolout-enabled":
                        return "flagEnabledRollout ~ \"partial\"";
                    case "feature-flag-full-rolout-enabled":
                        return "flagEnabledRollout ~ \"full\"";
                    case "feature-flag-zero-rolout-enabled":
                        return "flagEnabledRollout ~ \"zero\"";
                    case "feature-flag-partial-rolout-disabled":
                        return "flagDisabledRollout ~ \"partial\"";
                    case "feature-flag-full-rolout-disabled":
                        return "flagDisabledRollout ~ \"full\"";
                    case "feature-flag-zero-rolout-disabled":
                        return "flagDisabledRollout ~ \"zero\"";
                    case "feature-flag-enabled":
                        return "flagEnabled ~ \"true\"";
                    case "feature-flag-disabled":
                        return "flagEnabled ~ \"false\"";
                    default:
                        return "";
                }
            case "custom-charts-dev-data-deployment-environment-type":
                switch (value) {
                    case "production":
                        return "deploymentEnvironmentType ~ \"production\"";
                    case "staging":
                        return "deploymentEnvironmentType ~ \"staging\"";
                    case "testing":
                        return "deploymentEnvironmentType ~ \"testing\"";
                    case "development":
                        return "deploymentEnvironmentType ~ \"development\"";
                    case "unmapped":
                        return "deploymentEnvironmentType ~ \"unmapped\"";
                    default:
                        return "";
                }
            case "custom-charts-dev-data-deployment-status":
                switch (value) {
                    case "pending":
                        return "deploymentState ~ \"pending\"";
                    case "in-progress":
                        return "deploymentState ~ \"in_progress\"";
                    case "successful":
                        return "deploymentState ~ \"successful\"";
                    case "cancelled":
                        return "deploymentState ~ \"cancelled\"";
                    case "failed":
                        return "deploymentState ~ \"failed\"";
                    case "rolled-back":
                        return "deploymentState ~ \"rolled_back\"";
                    case "unknown":
                        return "deploymentState ~ \"unknown\"";
                    default:
                        return "";
                }
            case "custom-charts-dev-data-build-status":
                switch (value) {
                    case "pending":
                        return "buildState ~ \"pending\"";
                    case "in-progress":
                        return "buildState ~ \"in progress\"";
                    case "successful":
                        return "buildState ~ \"successful\"";
                    case "failed":
                        return "buildState ~ \"failed\"";
                    case "unknown":
                        return "buildState ~ \"unknown\"";
                    default:
                        return "";
                }
            default:
                return "";
        }
    }

    /**
     * Builds the Field list the search must return for the aggregations, plus a flag saying
     * whether all issues must be fetched. Custom columns count only when displayOptions is present
     * and the chart is not 2D. The flag starts as isEditor and can only be turned on. It is held
     * in an AtomicBoolean because a lambda cannot reassign a local variable.
     */
    public AggregationsInfo getFields(CustomChartsParams customChartsParams, Long nowSeconds, boolean isEditor, boolean isCustomJql, JiraFields jiraFields) {
        List<Field> aggregationFields = new LinkedList<>();
        AtomicBoolean fetchAll = new AtomicBoolean(isEditor);

        // custom columns are only taken into account for charts that are not 2D
        List<Aggregation> aggregationsFields = Stream.of(
                customChartsParams.getAggregations(),
                customChartsParams.getDisplayOptions() != null && !is2D(customChartsParams.getDisplayOptions().getChartType()) ? customChartsParams.getCustomColumns() : Collections.<Aggregation>emptyList()
        )
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        aggregationsFields
                        .forEach(aggregation -> {
                            // ISSUES needs all issues unless this is custom JQL without a
                            // cumulative total, and the return adds no field for it. project
                            // always needs all issues. time-to-resolution needs them when
                            // unresolved issues are included. Averages that do not exclude
                            // empties, where a null flag counts as not excluding, need them
                            // outside custom JQL.
                            switch (aggregation.getAggregateBy()) {
                                case "ISSUES":
                                    if (!isCustomJql || BooleanUtils.isTrue(customChartsParams.getDisplayOptions().getCumulativeTotal())) {
                                        fetchAll.set(true);
                                    }
                                    return;
                                case "project":
                                    fetchAll.set(true);
                                    break;
                                case "custom-charts-time-to-resolution":
                                    if (aggregation.getMeta().getIncludeUnresolved()) {
                                        fetchAll.set(true);
                                    }
                                    break;
                                default:
                                    if (!isCustomJql && AggregationType.AVERAGE.equals(aggregation.getType()) && BooleanUtils.isNotTrue(aggregation.getAverageExcludeEmpty())) {
                                        fetchAll.set(true);
                                    }
                                    break;
                            }
                            // A time-in-status aggregation adds the created field instead of its
                            // own and forces fetching all issues. Worklog-range aggregations are
                            // left out of the individual fields outside the editor and are
                            // gathered into one WorklogField below. In the editor they appear both
                            // individually and inside that WorklogField.
                            if (isTimeInStatusAggregatedBy(aggregation.getAggregateBy())) {
                                Field field1 = new Field();
                                field1.setId("created");
                                ChartByField aggregatedByField = jiraFields.getById("created");
                                field1.setSchema(aggregatedByField.getSchema());
                                aggregationFields.add(field1);
                                fetchAll.set(true);
                            } else if (!needsWorklog(aggregation) || isEditor) {
                                aggregationFields.add(toAggregationField(aggregation, nowSeconds, jiraFields));
                            }
                        });

        List<Aggregation> worklogRelatedAggregations = aggregationsFields.stream()
                .filter(this::needsWorklog)
                .collect(Collectors.toList());

        if (!worklogRelatedAggregations.isEmpty()) {
            WorklogField field = new WorklogField();
            field.setAggregations(worklogRelatedAggregations);
            aggregationFields.add(field);
        }

        return new AggregationsInfo(aggregationFields.stream().collect(Collectors.toList()), fetchAll.get());
    }

    /**
     * Only a timespent aggregation with meta whose range is anything other than ALL_DATES needs
     * worklog data; a null range counts.
     */
    private boolean needsWorklog(Aggregation aggregation) {
        return "timespent".equals(aggregation.getAggregateBy())
                && aggregation.getMeta() != null
                && aggregation.getMeta().getRange() != DateRangeType.ALL_DATES;
    }

    public boolean isCustomChartBy(String chartById) {
        switch (chartById) {
            case "custom-charts-custom-jql":
            case "custom-charts-custom-filter":
                return true;
            default:
                return false;
        }
    }

    public boolean isDevelopmentData(String chartById) {
        switch (chartById) {
            case "custom-charts-dev-data-feature-flag-status":
            case "custom-charts-dev-data-deployment-environment-type":
            case "custom-charts-dev-data-deployment-status":
            case "custom-charts-dev-data-build-status":
                return true;
            default:
                return false;
        }
    }

    public boolean isSlaField(ChartByField chartBy) {
        return chartBy.getSchema() != null && "com.atlassian.servicedesk:sd-sla-field".equals(chartBy.getSchema().getCustom());
    }

    /**
     * Both prefixes are checked because custom-charts-group-by-time-in- does not start with
     * custom-charts-time-in-.
     */
    public boolean isTimeInStatusAggregatedBy(String aggregationBy) {
        return aggregationBy != null && (isChartByTimeInStatus(aggregationBy) || isGroupByTimeInStatus(aggregationBy));
    }

    public boolean isChartByTimeInStatus(String aggregationBy) {
        return aggregationBy != null && aggregationBy.startsWith("custom-charts-time-in-");
    }

    public boolean isGroupByTimeInStatus(String aggregationBy) {
        return aggregationBy != null && aggregationBy.startsWith("custom-charts-group-by-time-in-");
    }

    /**
     * Returns from and to clauses ANDed, optionally ORed with an emptiness check on the field. For
     * a this-month range on created with includeEmpty it gives (created >= startOfMonth() AND
     * created < startOfMonth(1)) OR (created is empty). A single part is returned bare. Nothing at
     * all gives "". A null configuration or ALL_DATES gives null.
     */
    private String getRangeJqlClauses(DateSegmentsConfiguration dateSegmentsConfiguration, DisplayOptions displayOptions, String clauseId, boolean includeEmpty) {
        if (dateSegmentsConfiguration == null || dateSegmentsConfiguration.getRange() == DateRangeType.ALL_DATES) {
            return null;
        }
        final Pair<String, String> rangeClauses = getRangeJqlFilter(dateSegmentsConfiguration, displayOptions, clauseId, false);
        List<String> rangeFilterList = rangeClauses == null ? Collections.emptyList() : Stream.of(rangeClauses.getLeft(), rangeClauses.getRight())
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        String rangeFilter = rangeFilterList.size() > 1 ? rangeFilterList.stream().collect(Collectors.joining(" AND ")) :
                rangeFilterList.stream().collect(Collectors.joining(""));
        String includeEmptyFilter = includeEmpty ? getEmptyClauseId(clauseId) + " is empty" : null;
        List<String> filterList = Stream.of(rangeFilter, includeEmptyFilter)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
        return filterList.size() > 1 ?
                filterList.stream().collect(Collectors.joining(") OR (", "(", ")")) :
                filterList.stream().collect(Collectors.joining(""));

    }

    /**
     * worklogDate is checked for emptiness through timespent instead of itself.
     */
    private String getEmptyClauseId(String clauseId) {
        if ("worklogDate".equals(clauseId)) {
            return "timespent";
        }
        return clauseId;
    }

    /**
     * Each worklog aggregation's range becomes a time-zone-safe clause on worklogDate. The clauses
     * are ORed, so an issue with a worklog in any aggregation's window passes. It gives null when
     * no clause results.
     */
    private String getWorklogRangeClause(WorklogField worklogField, DisplayOptions displayOptions) {
        if (worklogField.getAggregations() == null) {
            return null;
        }
        String clauses = worklogField.getAggregations().stream()
                .map(Aggregation::getMeta)
                .map(dateRange -> getWorklogRangeClause(dateRange, displayOptions))
                .filter(Objects::nonNull)
                .collect(Collectors.joining(" OR "));
        return clauses.isEmpty()
                ? null
                : clauses;
    }

    private String getWorklogRangeClause(DateRange dateRange, DisplayOptions displayOptions) {
        final Pair<String, String> rangeClauses = getRangeJqlFilter(dateRange, displayOptions, "worklogDate", true);
        List<String> rangeFilterList = rangeClauses == null ? Collections.emptyList() : Stream.of(rangeClauses.getLeft(), rangeClauses.getRight())
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        // From and to are ANDed. A range with neither bound gives null, so it drops out of the OR
        // above.
        return rangeFilterList.size() > 0 ? rangeFilterList.stream().collect(Collectors.joining(" AND ")) : null;
    }

    /**
     * Returns the (from, to) pair of clauses on clauseItem, either of which may be null, or null
     * for a null range or ALL_DATES. In time-zone-safe mode each bound is pushed outward by 26
     * hours, the span between the UTC+14 and UTC-12 offsets used in timeZoneSafeEpoch, and most
     * upper bounds become inclusive. Otherwise the code uses JQL date functions or computed dates
     * with an exclusive upper bound. Week, quarter and year-start dates use LocalDate.now() in the
     * JVM default zone.
     */
    private Pair<String, String> getRangeJqlFilter(DateRange dateRange, DisplayOptions displayOptions, String clauseItem, boolean timeZoneSafeRange) {
        if (dateRange == null || dateRange.getRange() == null) {
            return null;
        }
        String fromClause = null;
        String toClause = null;
        switch (dateRange.getRange()) {
            case ALL_DATES:
                return null;
            case BETWEEN_DATES:
                DateTimeFormatter dateFormatter = getIdDateFormat(DateGroupingType.DAYS);
                // The start of the from day minus 26 hours lands two days earlier, and the end of
                // the to day plus 26 hours lands two days later. So a range from day D to day E
                // becomes >= D-2 and <= E+2.
                if (timeZoneSafeRange) {
                    LocalDateTime fromDate = StringUtils.isBlank(dateRange.getFrom()) ? null : LocalDateTime.of(toLocalDate(dateRange.getFrom(), dateFormatter), LocalTime.MIN);
                    LocalDateTime toDate = StringUtils.isBlank(dateRange.getTo()) ? null : LocalDateTime.of(toLocalDate(dateRange.getTo(), dateFormatter), LocalTime.MAX);
                    fromClause = fromDate == null ? null : clauseItem + " >= " + dateFormatter.format(fromDate.minusHours(26));
                    toClause = toDate == null ? null : clauseItem + " <= " + dateFormatter.format(toDate.plusHours(26));
                } else {
                    // The from string is used verbatim. The to date becomes an exclusive next day,
                    // so a to of day E gives < E+1 and all of E is included. An unparsable to date
                    // drops the upper bound.
                    LocalDate toDate = StringUtils.isNotBlank(dateRange.getTo()) ? toLocalDate(dateRange.getTo(), dateFormatter) : null;
                    String dayAfterToDate = toDate != null ? dateFormatter.format(toDate.plusDays(1)) : null;
                    fromClause = StringUtils.isBlank(dateRange.getFrom()) ? null : clauseItem + " >= " + dateRange.getFrom();
                    toClause = StringUtils.isBlank(dayAfterToDate) ? null : clauseItem + " < " + dayAfterToDate;
                }
                break;
            case DYNAMIC_RANGE:
                if (timeZoneSafeRange) {
                    // The time-zone-safe dynamic range uses the system clock and an empty
                    // ZoneInfo, and prints each bound as a date with inclusive comparisons.
                    long nowMillis = System.currentTimeMillis();
                    ZoneInfo zoneInfo = new ZoneInfo();
                    ZonedDateTime fromTimeZoneSafeDate = JqlDateCalculationUtils.dynamicRangeToZoneDateTime(getDateTimeInTimezone(nowMillis, zoneInfo, true), dateRange.getFrom());
                    ZonedDateTime toTimeZoneSafeDate = JqlDateCalculationUtils.dynamicRangeToZoneDateTime(getDateTimeInTimezone(nowMillis, zoneInfo, false), dateRange.getTo());
                    fromClause = fromTimeZoneSafeDate == null ? null : clauseItem + " >= " + DATE_FORMATTER.format(fromTimeZoneSafeDate);
                    toClause = toTimeZoneSafeDate == null ? null : clauseItem + " <= " + DATE_FORMATTER.format(toTimeZoneSafeDate);
                } else {
                    fromClause = JqlUtils.getClauseUsingDateFunctions(clauseItem, dateRange.getFrom(), JqlDateCondition.FROM);
                    toClause = JqlUtils.getClauseUsingDateFunctions(clauseItem, dateRange.getTo(), JqlDateCondition.TO);
                }
                break;
            case PAST_24_HOURS:
                // The safe window is 24 hours plus 26 hours back, giving -50h, and 26 hours ahead
                // of now. The PAST_N cases below append 26h to the day offset inside a quoted JQL
                // period in the same way.
                fromClause = clauseItem + (timeZoneSafeRange ? " >= -50h" : " >= -24h");
                toClause = clauseItem + (timeZoneSafeRange ? " <= 26h" : " <= now()");
                break;
            case PAST_3_DAYS:
                fromClause = clauseItem + (timeZoneSafeRange ? ">= \"-3d 26h\"" : " >= -3d");
                toClause = clauseItem + (timeZoneSafeRange ? " <= 26h" : " <= now()");
                break;
            case PAST_7_DAYS:
                fromClause = clauseItem + (timeZoneSafeRange ? ">= \"-7d 26h\"" : " >= -7d");
                toClause = clauseItem + (timeZoneSafeRange ? " <= 26h" : " <= now()");
                break;
            case PAST_30_DAYS:
                fromClause = clauseItem + (timeZoneSafeRange ? ">= \"-30d 26h\"" : " >= -30d");
                toClause = clauseItem + (timeZoneSafeRange ? " <= 26h" : " <= now()");
                break;
            case PAST_90_DAYS:
                fromClause = clauseItem + (timeZoneSafeRange ? ">= \"-90d 26h\"" : " >= -90d");
                toClause = clauseItem + (timeZoneSafeRange ? " <= 26h" : " <= now()");
                break;
            case THIS_WEEK:
                // Runs from the configured week start through the same day a week later,
                // exclusive. In safe mode a Monday start moves back to the Saturday before, and
                // the exclusive end moves from the next Monday to the Wednesday after it.
                LocalDate fromDate = LocalDate.now().with(TemporalAdjusters.previousOrSame(getDayOfWeek(displayOptions, dateRange)));
                LocalDate fromTimeZoneSafeDate = timeZoneSafeRange ? fromDate.atStartOfDay().minusHours(26).toLocalDate() : fromDate;
                LocalDate toDate = fromDate.plusWeeks(1);
                LocalDate toTimeZoneSafeDate = timeZoneSafeRange ? toDate.atTime(LocalTime.MAX).plusHours(26).toLocalDate() : toDate;
                fromClause = clauseItem + " >= " + DATE_FORMATTER.format(fromTimeZoneSafeDate);
                toClause = clauseItem + " < " + DATE_FORMATTER.format(toTimeZoneSafeDate);
                break;
            case THIS_MONTH:
                // Safe mode shifts the JQL month functions by 26 hours and switches to an
                // inclusive endOfMonth bound.
                fromClause = clauseItem + (timeZoneSafeRange ? " >= startOfMonth(-26h)" : " >= startOfMonth()");
                toClause = clauseItem + (timeZoneSafeRange ? " <= endOfMonth(26h)" : " < startOfMonth(1)");
                break;
            case THIS_QUARTER:
                LocalDate now = LocalDate.now();
                // The quarter starts on the first day of its first month; the exclusive end is
                // three months later, and safe mode widens both ends by two days as in THIS_WEEK.
                fromDate = now.with(now.getMonth().firstMonthOfQuarter()).with(TemporalAdjusters.firstDayOfMonth());
                fromTimeZoneSafeDate = timeZoneSafeRange ? fromDate.atStartOfDay().minusHours(26).toLocalDate() : fromDate;
                toDate =  fromDate.plusMonths(3);
                toTimeZoneSafeDate = timeZoneSafeRange ? toDate.atTime(LocalTime.MAX).plusHours(26).toLocalDate() : toDate;
                fromClause = clauseItem + " >= " + DATE_FORMATTER.format(fromTimeZoneSafeDate);
                toClause = clauseItem + " < " + DATE_FORMATTER.format(toTimeZoneSafeDate);
                break;
            case THIS_YEAR:
                fromClause = clauseItem + (timeZoneSafeRange ? " >= startOfYear(-26h)" : " >= startOfYear()");
                toClause = clauseItem + (timeZoneSafeRange ? " <= endOfYear(26h)" : " < startOfYear(1)");
                break;
            case LAST_WEEK:
                // Last week ends, exclusive, at this week's start day and begins seven days before
                // it.
                toDate = LocalDate.now().with(TemporalAdjusters.previousOrSame(getDayOfWeek(displayOptions, dateRange)));
                fromDate = toDate.minusWeeks(1);
                fromTimeZoneSafeDate = timeZoneSafeRange ? fromDate.atStartOfDay().minusHours(26).toLocalDate() : fromDate;
                toTimeZoneSafeDate = timeZoneSafeRange ? toDate.atTime(LocalTime.MAX).plusHours(26).toLocalDate() : toDate;
                fromClause = clauseItem + " >= " + DATE_FORMATTER.format(fromTimeZoneSafeDate);
                toClause = clauseItem + " < " + DATE_FORMATTER.format(toTimeZoneSafeDate);
                break;
            case LAST_MONTH:
                // Safe mode computes the previous month's first and last days and widens them to
                // two days before and two days after. Otherwise it uses the month functions with
                // an exclusive end.
                if (timeZoneSafeRange) {
                    LocalDate from = LocalDate.now().with(TemporalAdjusters.firstDayOfMonth()).minusMonths(1);
                    LocalDate to = from.with(TemporalAdjusters.lastDayOfMonth());
                    LocalDateTime fromTimezoneSafeDate = from.atStartOfDay().minusHours(26);
                    LocalDateTime toTimezoneSafeDate = to.atTime(LocalTime.MAX).plusHours(26);
                    fromClause = clauseItem + " >= " + DATE_FORMATTER.format(fromTimezoneSafeDate);
                    toClause = clauseItem + " <= " +  DATE_FORMATTER.format(toTimezoneSafeDate);
                } else {
                    fromClause = clauseItem + " >= startOfMonth(-1)";
                    toClause = clauseItem + " < startOfMonth()";
                }
                break;
            case LAST_QUARTER:
                now = LocalDate.now();
                // The exclusive end is this quarter's first day and the start is three months
                // before it. In safe mode the end moves forward one day and the start moves back
                // one day.
                toDate =  now.with(now.getMonth().firstMonthOfQuarter()).with(TemporalAdjusters.firstDayOfMonth());
                toTimeZoneSafeDate = timeZoneSafeRange ? toDate.atStartOfDay().plusHours(26).toLocalDate() : toDate;
                fromDate = toDate.minusMonths(3);
                fromTimeZoneSafeDate = timeZoneSafeRange ? fromDate.atTime(LocalTime.MAX).minusHours(26).toLocalDate() : fromDate;
                fromClause = clauseItem + " >= " + DATE_FORMATTER.format(fromTimeZoneSafeDate);
                toClause = clauseItem + " < " + DATE_FORMATTER.format(toTimeZoneSafeDate);
                break;
            case LAST_YEAR:
                if (timeZoneSafeRange) {
                    now = LocalDate.now();
                    // In safe mode the year runs from December 30th two years back to January 2nd
                    // of the current year, inclusive.
                    LocalDateTime fromTimezoneSafeDate = now.with(TemporalAdjusters.firstDayOfYear()).atStartOfDay().minusYears(1).minusHours(26);
                    LocalDateTime toTimezoneSafeDate = now.with(TemporalAdjusters.lastDayOfYear()).atTime(LocalTime.MAX).minusYears(1).plusHours(26);
                    fromClause = clauseItem + " >= " + DATE_FORMATTER.format(fromTimezoneSafeDate);
                    toClause = clauseItem + " <= " + DATE_FORMATTER.format(toTimezoneSafeDate);
                } else {
                    fromClause = clauseItem + " >= startOfYear(-1)";
                    toClause = clauseItem + " < startOfYear()";
                }
                break;
            default:
                break;
        }
        return Pair.of(fromClause, toClause);
    }

    /**
     * Uses ISO numbering, 1 for Monday through 7 for Sunday, with 0 also meaning Sunday and null
     * meaning Monday. Any other number makes DayOfWeek.of throw.
     */
    public DayOfWeek toDayOfWeek(Integer dayOfWeek) {
        if (dayOfWeek == null) {
            return DayOfWeek.MONDAY;
        }
        return DayOfWeek.of(dayOfWeek == 0 ? 7 : dayOfWeek);
    }

    private DayOfWeek getDayOfWeek(DisplayOptions displayOptions, DateRange dateRange) {
        // The display options' week start wins. Next comes the date configuration's own value,
        // which may be null and then also means Monday. The default is 1, Monday.
        Integer weekStartDay = 1;
        if (displayOptions != null && displayOptions.getWeekStartDay() != null) {
            weekStartDay = displayOptions.getWeekStartDay();
        } else if (dateRange instanceof DateSegmentsConfiguration) {
            weekStartDay = ((DateSegmentsConfiguration) dateRange).getWeekStartDay();
        }
        return toDayOfWeek(weekStartDay);
    }

    /**
     * Gives only an upper bound on created, so an issue-history chart skips issues created after
     * the end of the chosen window. Ranges with no end or ending now, such as ALL_DATES and
     * PAST_N, give null. Between-dates uses the day after the to date, exclusive. A dynamic range
     * compares against its quoted to expression. The LAST_QUARTER branch bounds at the first day
     * of the current quarter.
     */
    private String getIssueHistoryFilter(DateSegmentsConfiguration dateSegmentsConfiguration, DisplayOptions displayOptions) {
        if (dateSegmentsConfiguration == null) {
            return null;
        }
        switch (dateSegmentsConfiguration.getRange()) {
            case ALL_DATES:
                return null;
            case BETWEEN_DATES:
                DateTimeFormatter dateFormatter = getIdDateFormat(DateGroupingType.DAYS);
                LocalDate toDate = StringUtils.isNotBlank(dateSegmentsConfiguration.getTo()) ? toLocalDate(dateSegmentsConfiguration.getTo(), dateFormatter) : null;
                String dayAfterToDate = toDate != null ? dateFormatter.format(toDate.plusDays(1)) : null;
                return StringUtils.isNotBlank(dayAfterToDate) ? "created < " + dayAfterToDate : null;
            case DYNAMIC_RANGE:
                return StringUtils.isNotBlank(dateSegmentsConfiguration.getTo()) ? String.format("%s <= \"%s\"", "created", com.obvoto.atlassian.confluence.common.utils.StringUtils.escapeQuotes(dateSegmentsConfiguration.getTo())) : null;
            case PAST_24_HOURS:
            case PAST_3_DAYS:
            case PAST_7_DAYS:
            case PAST_30_DAYS:
            case PAST_90_DAYS:
                return null;
            case THIS_WEEK:
                LocalDate fromDate = LocalDate.now().with(TemporalAdjusters.previousOrSame(getDayOfWeek(displayOptions, dateSegmentsConfiguration)));
                toDate = fromDate.plusWeeks(1);
                return "created < " + DATE_FORMATTER.format(toDate);
            case THIS_MONTH:
                return "created < startOfMonth(1)";
            case THIS_QUARTER:
                LocalDate now = LocalDate.now();
                fromDate = now.with(now.getMonth().firstMonthOfQuarter()).with(TemporalAdjusters.firstDayOfMonth());
                toDate =  fromDate.plusMonths(3);
                return "created < " + DATE_FORMATTER.format(toDate);
            case THIS_YEAR:
                return "created < startOfYear(1)";
            case LAST_WEEK:
                toDate = LocalDate.now().with(TemporalAdjusters.previousOrSame(getDayOfWeek(displayOptions, dateSegmentsConfiguration)));
                return "created < " + DATE_FORMATTER.format(toDate);
            case LAST_MONTH:
                return "created < startOfMonth()";
            case LAST_QUARTER:
                now = LocalDate.now();
                toDate =  now.with(now.getMonth().firstMonthOfQuarter()).with(TemporalAdjusters.firstDayOfMonth());
                toDate.minusMonths(3);
                return "created < " + DATE_FORMATTER.format(toDate);
            case LAST_YEAR:
                return "created < startOfYear()";
            default:
                return null;
        }
    }

    /**
     * A blank string, a null formatter or unparsable text all give null rather than throwing.
     */
    private LocalDate toLocalDate(String stringDate, DateTimeFormatter dateFormatter) {
        try {
            return StringUtils.isNotBlank(stringDate) && dateFormatter != null ? LocalDate.parse(stringDate, dateFormatter) : null;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * Weeks share the daily format because week segments are keyed by their start date.
     */
    private DateTimeFormatter getIdDateFormat(DateGroupingType grouping) {
        switch (grouping) {
            case HOURS:
                return HOURS_DATE_TIME_FORMATTER;
            case DAYS:
            case WEEKS:
                return DATE_FORMATTER;
            case MONTHS:
                return MONTH_FORMATTER;
            case QUARTERS:
                return QUARTER_FORMATTER;
            case YEARS:
                return YEAR_FORMATTER;
        }
        return null;
    }

    /**
     * Builds one clause per aggregation field that requires the issue to have data for it, and ORs
     * them, so an issue passes when any aggregation can use it. Fields that give null, such as SLA
     * time, are left out, and no clauses gives "". The created Field that getFields substitutes
     * for time-in-status aggregations falls to the default branch, so created must be set.
     */
    public String optimizeAggregationFilter(List<Field> aggregationFields, CustomChartsParams params, JiraFields fields) {
        DisplayOptions displayOptions = params.getDisplayOptions();
        return aggregationFields
                .stream()
                .map(aggregation -> {
                    switch (aggregation.getId()) {
                        case "custom-charts-time-since":
                        case "custom-charts-time-until":
                            return ParamsUtil.toNotEmptyFilter(aggregation.getFieldCalculation().getDateField());
                        case "custom-charts-time-between":
                            return Stream.of(aggregation.getFieldCalculation().getDateField1(), aggregation.getFieldCalculation().getDateField2())
                                    .map(ParamsUtil::toNotEmptyFilter)
                                    .collect(Collectors.joining(" AND ", "(", ")"));
                        case "custom-charts-time-to-resolution":
                            // Including unresolved issues relaxes the check to created being set;
                            // otherwise both created and resolutiondate must be set.
                            if (aggregation.getFieldCalculation().getIncludeUnresolved()) {
                                return ParamsUtil.toNotEmptyFilter(fields.getById("created"));
                            }
                            return Stream.of(fields.getById("created"), fields.getById("resolutiondate"))
                                    .map(ParamsUtil::toNotEmptyFilter)
                                    .collect(Collectors.joining(" AND ", "(", ")"));
                        case "custom-charts-sla-time-elapsed":
                        case "custom-charts-sla-time-remaining":
                            return null;
                        case "custom-charts-time-in-":
                        case "worklog":
                            // When any series charts by worklog date, the series range filter
                            // already bounds worklogs, so no worklog clause is added here. Only a
                            // WorklogField instance carries the aggregations that give a range
                            // clause.
                            final boolean isWorklogDateSeries = Stream.of(params.getSeries1(), params.getSeries2())
                                    .filter(Objects::nonNull)
                                    .anyMatch(series -> "custom-charts-worklog-date".equals(series.getChartById()));
                            if (isWorklogDateSeries) {
                                return null;
                            }
                            if (aggregation instanceof WorklogField) {
                                return getWorklogRangeClause(((WorklogField) aggregation), displayOptions);
                            } else {
                                return null;
                            }
                        case "custom-charts-custom-progress":
                        case "custom-charts-custom-calculation":
                            // Both operand fields must be resolved, otherwise no narrowing is
                            // applied; both must be non-empty when they are.
                            if (aggregation.getFieldCalculation().getField1() == null || aggregation.getFieldCalculation().getField2() == null) {
                                return null;
                            }
                            return Stream.of(aggregation.getFieldCalculation().getField1(), aggregation.getFieldCalculation().getField2())
                                    .map(ParamsUtil::toNotEmptyFilter)
                                    .collect(Collectors.joining(" AND ", "(", ")"));
                        default:
                            return ParamsUtil.toNotEmptyFilter(fields.getById(aggregation.getId()));
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.joining(" OR "));
    }

    /**
     * With matchSameFields every field whose name equals the chart-by field's name, ignoring case,
     * is returned. Otherwise only the chart-by field itself is returned. A null field gives an
     * empty list.
     */
    private List<ChartByField> getListOfFields(boolean matchSameFields, ChartByField chartBy, JiraFields fields) {
        if (chartBy == null) {
            return Collections.emptyList();
        }
        return  matchSameFields ? fields.values().stream()
                .filter(field -> field.getName().equalsIgnoreCase(chartBy.getName()))
                .collect(Collectors.toList()) : Collections.singletonList(chartBy);
    }

    public SegmentField getSegmentField(Series series, DisplayOptions displayOptions, JiraFields jiraFields) {
        // Ids with the custom-charts-was-in- prefix are looked up by the remainder, so
        // custom-charts-was-in-status resolves the status field. An unknown field gives null.
        final ChartByField chartBy = series.getChartById().startsWith("custom-charts-was-in-")
                ? jiraFields.getByIdOrNull(series.getChartById().substring("custom-charts-was-in-".length()))
                : jiraFields.getByIdOrNull(series.getChartById());
        if (chartBy == null) {
            return null;
        }
        List<ChartByField> chartByFields = getListOfFields(series.isMatchSameFields(), chartBy, jiraFields);
        return new SegmentField(
                chartBy.getId(),
                chartByFields.stream().map(ChartByField::getId).collect(Collectors.toList()),
                chartByFields,
                chartBy.getSchema(),
                metaFields(series, displayOptions, chartBy)
        );
    }

    public boolean is2D(ChartType chartType) {
        switch (chartType) {
            case TABLE2D:
            case GROUPED_BAR:
            case STACKED_BAR:
            case LINE2D:
                return true;
            default:
                return false;
        }
    }

    private Field toAggregationField(Aggregation aggregation, Long nowSeconds, JiraFields jiraFields) {
        Field field = new Field();
        field.setId(aggregation.getAggregateBy());
        field.setAggregation(aggregation);
        if (isCalculatedAggregation(aggregation.getAggregateBy())) {
            field.setFieldCalculation(getFieldCalculation(aggregation.getMeta(), nowSeconds, jiraFields));
        } else {
            ChartByField aggregatedByField = jiraFields.getById(aggregation.getAggregateBy());
            field.setSchema(aggregatedByField.getSchema());
        }
        return field;
    }

    /**
     * The first matching case wins, in this order: date fields with a date configuration, cascade
     * fields, parent hierarchy in use, version options, sprint options, then a test-run status
     * field. None gives null. For weekly date grouping a present displayOptions decides the week
     * start even when its value is null, and the configuration's own value is used only without
     * displayOptions.
     */
    public SegmentMeta metaFields(Series series, DisplayOptions displayOptions, ChartByField chartBy) {
        if (series.getDateSegmentsConfiguration() != null && isDateField(chartBy)) {
            DateSegmentsConfiguration dateSegmentsConfiguration = series.getDateSegmentsConfiguration();
            SegmentMeta segmentMeta = new SegmentMeta();
            segmentMeta.setGrouping(dateSegmentsConfiguration.getGrouping());
            if (dateSegmentsConfiguration.getGrouping() == DateGroupingType.WEEKS) {
                if (displayOptions == null) {
                    segmentMeta.setWeekStartDay(dateSegmentsConfiguration.getWeekStartDay());
                } else {
                    segmentMeta.setWeekStartDay(displayOptions.getWeekStartDay());
                }
            }
            segmentMeta.setParentHierarchy(series.getParentHierarchy());
            return segmentMeta;
        } else if (isCascadeField(chartBy)) {
            SegmentMeta segmentMeta = new SegmentMeta();
            segmentMeta.setGroupCascadeFields(series.isGroupCascadeFields());
            segmentMeta.setParentHierarchy(series.getParentHierarchy());
            return segmentMeta;
        } else if (series.getParentHierarchy() != null && series.getParentHierarchy().isUseHierarchy()) {
            SegmentMeta segmentMeta = new SegmentMeta();
            segmentMeta.setParentHierarchy(series.getParentHierarchy());
            return segmentMeta;
        } else if (versionOptionsHelper.isVersionOptions(series)) {
            SegmentMeta segmentMeta = new SegmentMeta();
            segmentMeta.setVersionOptions(series.getVersionOptions());
            return segmentMeta;
        } else if (sprintOptionsHelper.hasSprintOptions(chartBy, series)) {
            SegmentMeta segmentMeta = new SegmentMeta();
            segmentMeta.setSprintOptions(series.getSprintOptions());
            return segmentMeta;
        } else if (XRayUtils.isXrayTestRunStatusField(chartBy)) {
            SegmentMeta segmentMeta = new SegmentMeta();
            segmentMeta.setXrayLatestFinal(series.getIsXrayLatestFinal());
            return segmentMeta;
        }
        return null;
    }

    /**
     * The schema type must be present. One calculated date-time custom field type counts whatever
     * its type, and otherwise only the date and datetime types do.
     */
    private boolean isDateField(ChartByField field) {
        if (Optional.ofNullable(field).map(ChartByField::getSchema).map(FieldSchema::getType).isPresent()) {
            if ("com.fca.jira.plugins.workflowToolbox.workflow-toolbox:calculated-date-time-field".equals(field.getSchema().getCustom())) {
                return true;
            }
            switch (field.getSchema().getType()) {
                case "datetime":
                case "date":
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * A field counts as cascading when its type is option-with-child or its custom key ends with
     * mlcs-cloud-admin-panel or equals the listed multi-level key.
     */
    private boolean isCascadeField(ChartByField field) {
        if (field != null && field.getSchema() != null) {
            FieldSchema fieldSchema = field.getSchema();
            String schemaCustom = fieldSchema.getCustom();
            return "option-with-child".equals(fieldSchema.getType()) ||
                    schemaCustom != null && (schemaCustom.endsWith("mlcs-cloud-admin-panel") || "com.sourcesense.jira.plugin.cascadingselect:multi-level-cascading-select".equals(schemaCustom));
        }
        return false;
    }

    private boolean isWorklogChartBy(String chartById) {
        return Arrays.asList("custom-charts-worklog-author", "custom-charts-worklog-date", "custom-charts-worklog-tempo-team").contains(chartById);
    }

    /**
     * These ids get a FieldCalculation instead of a schema in toAggregationField, and
     * optimizeAggregationFilter has a matching branch for each of them.
     */
    private boolean isCalculatedAggregation(String aggregatedBy) {
        switch (aggregatedBy) {
            case "custom-charts-time-since":
            case "custom-charts-time-until":
            case "custom-charts-time-between":
            case "custom-charts-time-to-resolution":
            case "custom-charts-sla-time-elapsed":
            case "custom-charts-sla-time-remaining":
            case "custom-charts-custom-progress":
            case "custom-charts-custom-calculation":
                return true;
            default:
                return false;
        }
    }

    /**
     * Every id in the meta is resolved to its field, and ids that are null stay null. When the
     * meta is null only the current time is set.
     */
    private FieldCalculation getFieldCalculation(AggregationMeta aggregationMeta, long nowSeconds, JiraFields jiraFields) {
        FieldCalculation fieldCalculation = new FieldCalculation();
        fieldCalculation.setNow(nowSeconds);
        if (aggregationMeta != null) {
            fieldCalculation.setDateField(toField(aggregationMeta.getDateField(), jiraFields));
            fieldCalculation.setDateField1(toField(aggregationMeta.getDateField1(), jiraFields));
            fieldCalculation.setDateField2(toField(aggregationMeta.getDateField2(), jiraFields));
            fieldCalculation.setIncludeUnresolved(aggregationMeta.getIncludeUnresolved());
            fieldCalculation.setSelectedSla(toField(aggregationMeta.getSelectedSlaId(), jiraFields));
            fieldCalculation.setLastCycleOnly(aggregationMeta.isLastCycleOnly());
            fieldCalculation.setField1(toField(aggregationMeta.getFieldId1(), jiraFields));
            fieldCalculation.setField2(toField(aggregationMeta.getFieldId2(), jiraFields));
            fieldCalculation.setOperation(aggregationMeta.getOperation());
        }
        return fieldCalculation;
    }

    private ChartByField toField(String fieldId, JiraFields jiraFields) {
        if (fieldId == null) {
            return null;
        }
        return jiraFields.getById(fieldId);
    }

    public Field toField(ChartByField chartByField) {
        Field field = new Field();
        field.setId(chartByField.getId());
        field.setSchema(chartByField.getSchema());
        return field;
    }

    /**
     * The seen-key map belongs to the returned predicate, so a fresh predicate is needed for each
     * stream. putIfAbsent returns null only the first time a key appears, so only the first
     * element per key passes. ConcurrentHashMap rejects null keys, so the key extractor must not
     * return null.
     */
    public static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        Map<Object, Boolean> seen = new ConcurrentHashMap<>();
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

    public String getJqlSegmentsFilteredJql(String simpleSearchJql, List<Field> aggregationFields, List<String> structuresIssueIds,
                                            CustomChartsParams params, JiraFields jiraFields, boolean fetchAllIssues) {
        final String jql = getJql(params.getSearchType(), params.getQuery(), simpleSearchJql, params.getProjects(), params.getStructures(), structuresIssueIds);
        // Only the base query and the aggregation not-empty filter are used, with no series
        // filters. When fetching all issues the single null filter is skipped by addFilter.
        return addFilters(jql, fetchAllIssues ? null : optimizeAggregationFilter(aggregationFields, params, jiraFields));
    }

    /**
     * The segment query goes first and the caller's query is ANDed on, both without ORDER BY:
     * segment "a = 1" with query "b = 2 ORDER BY c" gives (a = 1) AND (b = 2). A blank caller
     * query gives the segment JQL alone.
     */
    public String getSegmentJql(String jql, SegmentDefinition segment, String chartById) {
        SearchType jqlSegmentSearchType = getSegmentSearchType(chartById);
        final String segmentJql = convertToJql(segment.getQuery(), jqlSegmentSearchType, true);
        return StringUtils.isBlank(jql) ?
                segmentJql : addFilter(segmentJql, removeOrderByClause(jql));
    }

    public String getSlaJql(String jql, SegmentDefinition segment, ChartByField chartBy) {
        final String segmentJql = convertSlaSegmentToQuery(segment, chartBy);
        // A segment that gives no SLA clause makes addFilter return the caller's query alone,
        // still without its ORDER BY.
        return StringUtils.isBlank(jql) ?
                segmentJql : addFilter(segmentJql, removeOrderByClause(jql));
    }

    public SearchType getSegmentSearchType(String chartById) {
        return "custom-charts-custom-filter".equals(chartById) ? SearchType.SAVED_FILTERS : SearchType.JQL;
    }

    /**
     * The first aggregation becomes the count field unless it counts issues or is time in status;
     * nowSeconds is 0 since time-based calculations are not needed here.
     */
    public Field getCountField(CustomChartsParams customChartsParams, JiraFields jiraFields) {
        Aggregation aggregation = CollectionUtils.isNotEmpty(customChartsParams.getAggregations())
                ? customChartsParams.getAggregations().get(0)
                : null;
        return aggregation != null && !"ISSUES".equals(aggregation.getAggregateBy()) && !isTimeInStatusAggregatedBy(aggregation.getAggregateBy())
                ? toAggregationField(aggregation, 0L, jiraFields)
                : null;
    }

    /**
     * The base query, the aggregation not-empty filter and a range filter per segment id are
     * ANDed. The not-empty filter is skipped in the editor, when fetching all issues, or when
     * either series shows zero counts.
     */
    public String getDateTimeJql(String simpleSearchJql, List<Field> aggregationFields, List<String> segmentsIds, List<String> structuresIssueIds,
                                 CustomChartsParams params, JiraFields jiraFields, boolean isEditor, boolean fetchAllIssues) {
        final String jql = getJql(params.getSearchType(), params.getQuery(), simpleSearchJql, params.getProjects(), params.getStructures(), structuresIssueIds);
        String rangesFilter = getRangesFilterByIds(params.getSeries1(), params.getDisplayOptions(), segmentsIds, isEditor, jiraFields);
        return addFilters(jql,
                isEditor || fetchAllIssues || params.getSeries1().isShowZeroCounts() || (params.getSeries2() != null && params.getSeries2().isShowZeroCounts())
                        ? null
                        : optimizeAggregationFilter(aggregationFields, params, jiraFields),
                rangesFilter);
    }

    /**
     * Each segment id is resolved as a field and bounded by series1's date configuration on that
     * field's clause id. The clauses are ORed, so an issue matching any segment's range passes.
     */
    private String getRangesFilterByIds(Series series1, DisplayOptions displayOptions, List<String> segmentsIds, boolean isEditor, JiraFields jiraFields) {
        return segmentsIds.stream()
                .map(segmentId -> getRangeFilterById(series1, displayOptions, segmentId, isEditor, jiraFields))
                .filter(Objects::nonNull)
                .collect(Collectors.joining(" OR "));
    }

    private String getRangeFilterById(Series series1, DisplayOptions displayOptions, String segmentId, boolean isEditor, JiraFields jiraFields) {
        ChartByField field = jiraFields == null ? null : jiraFields.getByIdOrNull(segmentId);
        if (series1.getDateSegmentsConfiguration() != null && field != null) {
            return getRangeJqlClauses(series1.getDateSegmentsConfiguration(), displayOptions, field.getClauseId(), isEditor || ParamsUtil.isIncludeEmpty(series1));
        }
        return null;
    }

    /**
     * Segments with a blank query are skipped, and the others are parenthesised and ORed: (q1) OR
     * (q2). When all are blank the total is "", and addFilter returns the global query without its
     * ORDER BY.
     */
    public String getCustomTotalJql(String globalQuery, Collection<SegmentDefinition> segmentsData, SearchType segmentSearchType) {
        String totalQuery = segmentsData.stream()
                .filter(segment -> StringUtils.isNotBlank(segment.getQuery()))
                .map(segment -> "(" + convertToJql(segment.getQuery(), segmentSearchType, true) + ")")
                .collect(Collectors.joining(" OR "));
        return globalQuery == null ? totalQuery : addFilter(removeOrderByClause(globalQuery), totalQuery);
    }

    public String getCustomTotalSlaJql(String globalQuery, Collection<SegmentDefinition> segmentsData, ChartByField chartBy) {
        // An "All issues" value in any segment means the total covers everything, so the global
        // query comes back unchanged, ORDER BY included.
        if (segmentsData
                .stream()
                .anyMatch(segmentDefinition -> segmentDefinition.getSegments().stream()
                        .filter(segmentData -> segmentData.getValue() != null)
                        .anyMatch(segmentData -> segmentData.getValue().equals("All issues")))) {
            return globalQuery;
        }
        String totalQuery = segmentsData.stream()
                .map(segment -> convertSlaSegmentToQuery(segment, chartBy))
                .filter(Objects::nonNull)
                .collect(Collectors.joining(" OR "));
        return globalQuery == null ? totalQuery : addFilter(removeOrderByClause(globalQuery), totalQuery);
    }

    /**
     * Applies only when the current user has portal-level access; otherwise the query is returned
     * untouched. By default the current user must be the reporter or appear in the
     * request-participants field. The filter's text, status and participant choice narrow this
     * further. Configured organizations and projects are each intersected with the user's own,
     * fetched synchronously, and an empty intersection throws a 403. The parts are ANDed and added
     * through addFilter, so the query's ORDER BY stays at the end.
     */
    public String restrictJqlToJsmPortalPermissions(String jql, JsmFilter jsmFilter) {
        if (!jsmPortalProjectPermissionsService.hasJsmPortalUserPermission()) {
            return jql;
        }
        String participantFilter = String.format("(reporter = \"%s\" OR \"%s\" IN (\"%s\"))", userService.getCurrentUserKey(), jiraFieldService.getRequestParticipantsClauseName(), userService.getCurrentUserKey());
        List<String> filter = new LinkedList<>();
        if (jsmFilter != null) {
            if (StringUtils.isNotBlank(jsmFilter.getText())) {
                filter.add(String.format("text ~ \"%s\"", com.obvoto.atlassian.confluence.common.utils.StringUtils.escapeQuotes(jsmFilter.getText())));
            }
            if (jsmFilter.getStatus() != null) {
                // Only OPEN and CLOSED add a resolution clause, and other statuses add nothing.
                switch (jsmFilter.getStatus()) {
                    case OPEN:
                        filter.add("resolution IS EMPTY");
                        break;
                    case CLOSED:
                        filter.add("resolution IS NOT EMPTY");
                        break;
                }
            }
            if (jsmFilter.getParticipant() != null) {
                // ME keeps only the reporter side and PARTICIPANT only the participants side. Any
                // other value keeps both sides ORed.
                switch (jsmFilter.getParticipant()) {
                    case ME:
                        participantFilter = String.format("reporter = \"%s\"", userService.getCurrentUserKey());
                        break;
                    case PARTICIPANT:
                        participantFilter = String.format("\"%s\" IN (\"%s\")", jiraFieldService.getRequestParticipantsClauseName(), userService.getCurrentUserKey());
                        break;
                }
            }
        }
        String organizationsFilter = null;
        Set<String> organizations = jsmPortalProjectPermissionsService.getOrganizations();
        if (CollectionUtils.isNotEmpty(organizations)) {
            final List<String> userOrganizations = asyncUtils.runSynchronously(jsmPortalService.getOrganizationIds(userService.getCurrentUserKey()));
            final Set<String> filteredOrganizations = organizations.stream().filter(userOrganizations::contains).collect(Collectors.toSet());
            if (CollectionUtils.isEmpty(filteredOrganizations)) {
                throw new JiraClientHttpException(403, "No organizations configured in the shared dashboard are permitted for current user");
            }
            // Organization ids are joined unquoted, and membership is ORed with the participant
            // clause, so the user sees requests they take part in or that belong to one of the
            // permitted organizations.
            organizationsFilter = String.format("\"%s\" IN (%s)", jiraFieldService.getOrganizationsClauseName(), String.join(",", filteredOrganizations));
        }
        filter.add(StringUtils.isBlank(organizationsFilter) ? participantFilter : String.format("(%s OR %s)", participantFilter, organizationsFilter));
        Set<Long> projects = jsmPortalProjectPermissionsService.getProjects();
        if (CollectionUtils.isNotEmpty(projects)) {
            final List<Long> userServiceDesks = asyncUtils.runSynchronously(jsmPortalService.getServiceDesksProjectIds(userService.getCurrentUserKey()));
            final Set<Long> filteredProjects = new HashSet<>(projects);
            filteredProjects.retainAll(userServiceDesks);
            if (filteredProjects.isEmpty()) {
                throw new JiraClientHttpException(403, "No projects configured in the shared dashboard permitted for current user");
            }
            // Permitted project ids are ORed as project = id clauses inside one pair of
            // parentheses.
            filter.add(filteredProjects.stream()
                    .map(project -> String.format("project = %s", project))
                    .collect(Collectors.joining(" OR ", "(", ")")));
        }
        return addFilter(jql, String.join(" AND " , filter));
    }

    /**
     * Ids are unpacked only on CLOUD, for structure searches or simple searches that came with
     * structures. Everything else gives null, which getJql and convertToJql read as having no
     * structure ids, not as an empty structure.
     */
    public List<String> getStructuresIssueIds(SearchType searchType, Structures structures, UIMPDetails uimpDetails) {
        if (serverTypeService.getServerType() == ServerType.CLOUD &&
                (searchType == SearchType.STRUCTURES || searchType == SearchType.SIMPLE_SEARCH && structures != null)) {
            return structureService.unpackIssueIds(structures, uimpDetails);
        }
        return null;
    }

}
