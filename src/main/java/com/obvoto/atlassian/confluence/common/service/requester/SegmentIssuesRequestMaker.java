/*
 * Turns a Jira SearchResults into a SegmentsIssuesPart for segment charts. processResponse returns
 * a function that builds one IssueWithId per issue through IssuesHelper and keeps only the history
 * items of the single changelog field. It records each issue's segment values under every series
 * field and gathers the distinct segment options for each series. An issue is dropped when any
 * series' processIssue asks to skip it. Next, populateResultObject, which subclasses extend, fills
 * the base result, and the function adds Insight workspace URLs and, depending on flags, Tempo
 * worklog and account data. The function reads inherited state (customChartsParams, seriesFields,
 * changelogField, userId, currentTime and others) that must already be set when it is applied.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.HistoryDto;
import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.HistoryItem;
import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.model.FieldOption;
import com.obvoto.atlassian.confluence.common.model.customchart.Aggregation;
import com.obvoto.atlassian.confluence.common.model.customchart.DateRange;
import com.obvoto.atlassian.confluence.common.model.customchart.Series;
import com.obvoto.atlassian.confluence.common.model.v2.ExternalData;
import com.obvoto.atlassian.confluence.common.model.v2.IssueWithId;
import com.obvoto.atlassian.confluence.common.model.v2.SegmentsIssuesPart;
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
import com.obvoto.atlassian.confluence.common.service.v2.impl.ExternalDataCache;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.atlassian.confluence.common.service.v2.impl.SegmentsForFieldProcessor;
import com.obvoto.atlassian.confluence.common.utils.RangeUtils;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.model.ServerType;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

public class SegmentIssuesRequestMaker extends SegmentIssuesCommonRequestMaker {

    protected final ExternalDataService externalDataService;
    protected final JiraClient jiraClient;

    protected final IssuesHelper issuesHelper;

    public SegmentIssuesRequestMaker(ExternalDataService externalDataService, JiraClient jiraClient, IssuesHelper issuesHelper, ContextParameterService contextParameterService, ServerTypeService serverTypeService, JiraFieldService jiraFieldService, RequestHelper requestHelper, ParamsHelper paramsHelper, LaunchDarklyService launchDarklyService, TempoService tempoService, SettingsService settingsService, IssueTypeHierarchyService issueTypeHierarchyService, AsyncUtils asyncUtils, JsmPortalService jsmPortalService, JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService, UserService userService) {
        super(contextParameterService, serverTypeService, jiraFieldService, requestHelper, paramsHelper, launchDarklyService, tempoService, settingsService, issueTypeHierarchyService, asyncUtils, jsmPortalService, jsmPortalProjectPermissionsService, userService);
        this.externalDataService = externalDataService;
        this.jiraClient = jiraClient;
        this.issuesHelper = issuesHelper;
    }

    /**
     * The lambda is built immediately, but its body runs only when applied to the search results.
     * It fills and returns the same result instance it was given, with a fresh ExternalDataCache
     * on each application.
     */
    protected <T extends SearchResults, U extends SegmentsIssuesPart> Function<T, U> processResponse(U result) {
        return (searchResults) -> {
            ExternalDataCache externalDataCache = new ExternalDataCache(externalDataService, jiraClient, serverTypeService);
            List<IssueWithId> issues = new ArrayList<>();
            // Holds just the one changelog field being tracked. If changelogField is null, the
            // changelog block below is skipped.
            Set<String> changelogFieldIds = Collections.singleton(changelogField);
            // Takes the date configuration of the first worklog-date series, checking series1
            // before series2. It is null when neither series is a worklog-date series.
            DateRange worklogDateDateRange = Stream.of(customChartsParams.getSeries1(), customChartsParams.getSeries2())
                    .filter(Objects::nonNull)
                    .filter(series -> "custom-charts-worklog-date".equals(series.getChartById()))
                    .findFirst()
                    .map(Series::getDateSegmentsConfiguration)
                    .orElse(null);
            // Each series field gets an empty option map up front, in seriesFields order, so the
            // lookup per issue below always finds a map. Two series fields with the same unique id
            // end up sharing a single key.
            Map<String, Map<String, FieldOption>> segments = new LinkedHashMap<>();
            seriesFields.forEach(field -> {
                String requestChartByIdUnique = requestHelper.getChartByIdUnique(field.getMeta(), field.getChartById(), field.getSchema());
                segments.put(requestChartByIdUnique, new HashMap<>());
            });
            searchResults.getIssues().stream().forEach(issue -> {
                IssueWithId segmentIssue = issuesHelper.createIssue(issue, fields, fieldCalculationProcessor, userId, worklogDateDateRange, currentTime, customChartsParams.getDisplayOptions());
                if (changelogField != null && issue.getChangelog() != null) {
                    // When Jira returned only part of the changelog (maxResults < total), no
                    // partial history is attached. The issue instead gets a URL for fetching its
                    // full changelog for this field.
                    if (issue.getChangelog().getMaxResults() < issue.getChangelog().getTotal()) {
                        // need to fetch full changelog by one issue
                        segmentIssue.setExternalChangelogUrl(externalDataService.createGetIssueChangelogFieldUrl(issue.getKey(), changelogFieldIds, userId));
                    } else {
                        List<HistoryDto> historyDtos = issue.getChangelog().getHistories().stream()
                                .map(historyItem -> {
                                    List<HistoryItem> filteredItems = historyItem.getItems().stream()
                                            .filter(item -> changelogFieldIds.contains(serverType == ServerType.SERVER ?
                                                    item.getField() : item.getFieldId()))
                                            .collect(Collectors.toList());
                                    return new HistoryDto(historyItem.getCreated(), filteredItems);
                                })
                                .filter(historyDto -> !historyDto.getItems().isEmpty())
                                .collect(Collectors.toList());
                        segmentIssue.setChangelog(historyDtos);
                    }
                }
                // HERE WE FILL EVERY SERIES OF ISSUE WITH SEGMENTS FIELDS VALUES
                AtomicBoolean skipIssue = new AtomicBoolean(false);
                seriesFields.forEach(seriesField -> {
                    String chartById = seriesField.getChartById();
                    String requestChartByIdUnique = requestHelper.getChartByIdUnique(seriesField.getMeta(), chartById, seriesField.getSchema());
                    Map<String, FieldOption> seriesSegments = segments.get(requestChartByIdUnique);
                    // With more than one chartById, several values may land under the same key and
                    // must be accumulated rather than overwritten.
                    boolean matchSameFieldsNeeded = seriesField.getChartByIds().size() > 1;
                    List<String> currentChartByIds = seriesField.getChartByIds();
                    Collection<ChartByField> currentChartByFields = seriesField.getChartByFields();
                    // The processor invokes this callback once per segment value it finds. Null
                    // values are ignored. The factory is called only the first time a value
                    // appears for the series, so seriesSegments ends up holding one option per
                    // distinct value.
                    SegmentsForFieldProcessor segmentsForFieldProcessor = new SegmentsForFieldProcessor(paramsHelper, currentChartByIds, matchSameFieldsNeeded, (segmentValue, fieldRepresentation, fieldOptionFactory) -> {
                        if (segmentValue == null) {
                            return;
                        }
                        FieldOption segmentFieldOption = seriesSegments.get(segmentValue);
                        if (segmentFieldOption == null) {
                            segmentFieldOption = fieldOptionFactory.get();
                            seriesSegments.put(segmentValue, segmentFieldOption);
                        }
                        Map<String, Object> segmentIssueFields = initSegmentIssueFields(segmentIssue);
                        Object segmentExistingValuesObject = segmentIssueFields.get(requestChartByIdUnique);
                        // Accumulation when several chartByIds are involved: a first value "A" is
                        // stored as a String, a second value "B" turns it into ["A", "B"], and a
                        // third value "C" is appended.
                        if (matchSameFieldsNeeded && segmentExistingValuesObject != null) {
                            if (segmentExistingValuesObject instanceof String) {
                                List<String> segmentExistingValues = new ArrayList<>();
                                segmentExistingValues.add((String) segmentExistingValuesObject);
                                segmentExistingValues.add(segmentValue);
                                segmentIssueFields.put(requestChartByIdUnique, segmentExistingValues);
                            } else {
                                ((List<String>) segmentExistingValuesObject).add(segmentValue);
                                segmentIssueFields.put(requestChartByIdUnique, segmentExistingValuesObject);
                            }
                        } else if (fieldRepresentation.isList()) {
                            List<String> segmentExistingValues = (List<String>) segmentIssueFields.get(requestChartByIdUnique);
                            if (segmentExistingValues == null) {
                                segmentExistingValues = new ArrayList<>();
                            }
                            segmentExistingValues.add(segmentValue);
                            segmentIssueFields.put(requestChartByIdUnique, segmentExistingValues);
                        } else {
                            // Scalar fields are overwritten, so if several values arrive, the last
                            // one wins.
                            segmentIssueFields.put(requestChartByIdUnique, segmentValue);
                        }
                    });
                    // processIssue extracts the values and drives the callback above. A true
                    // return marks the issue to be skipped.
                    boolean skip = issuesHelper.processIssue(issue, currentChartByFields, properties, seriesField.getSchema(), requestHelper.getRequestChartByIds(seriesField), seriesField.getMeta(), userId, segmentsForFieldProcessor, externalDataCache, currentTime);
                    if (skip) {
                        skipIssue.set(true);
                    }
                });
                if (!skipIssue.get()) {
                    issues.add(segmentIssue);
                }
            });
            // Receives only the issues that were kept, plus the segment options collected from
            // every issue, including those that were skipped.
            populateResultObject(result, searchResults, issues, segments);
            // Keeps any ExternalData already on the result and adds the Insight workspace URLs
            // gathered while processing.
            ExternalData externalData = result.getExternalData() == null ? new ExternalData() : result.getExternalData();
            externalData.setInsightObjectsWorkspaceUrls(externalDataCache.getInsightFieldWorkspaceUrls());
            result.setExternalData(externalData);
            // Tempo worklogs are requested only when at least one issue was kept and
            // fetchWorklogsFromTempo is set.
            if (issues.size() > 0 && fetchWorklogsFromTempo) {
                // Stays null in editor mode, when a worklog-author series shows zero counts, or
                // when no aggregation or custom column aggregates timespent. In each of those
                // cases null is passed on to setTempoWorklogsExternalData.
                List<Pair<String, String>> worklogBoundaries = null;
                if (!isEditor) {
                    if (isWorklogDate) {
                        // Relies on isWorklogDate meaning series1 or series2 has the worklog-date
                        // chart id; otherwise get() throws.
                        Series worklogDateSeries = Stream.of(customChartsParams.getSeries1(), customChartsParams.getSeries2())
                                .filter(Objects::nonNull)
                                .filter(series -> "custom-charts-worklog-date".equals(series.getChartById()))
                                .findFirst()
                                .get();
                        DateRange dateRange = worklogDateSeries.getDateSegmentsConfiguration();
                        worklogBoundaries = Collections.singletonList(paramsHelper.getTempoWorklogBoundaries(dateRange, currentTime, customChartsParams.getDisplayOptions()));
                    } else {
                        boolean seriesWithStatusWorklogWithZeroShowIsFetched = Stream.of(customChartsParams.getSeries1(), customChartsParams.getSeries2())
                                .filter(Objects::nonNull)
                                .anyMatch(series -> "custom-charts-worklog-author".equals(series.getChartById()) && series.isShowZeroCounts());
                        if (!seriesWithStatusWorklogWithZeroShowIsFetched) {
                            // Both getAggregations and getCustomColumns must be non-null here,
                            // because flatMap over a null list throws NullPointerException.
                            boolean timeSpentQueried = Stream.of(customChartsParams.getAggregations(), customChartsParams.getCustomColumns())
                                    .flatMap(List::stream)
                                    .anyMatch(aggregation -> "timespent".equals(aggregation.getAggregateBy()));
                            if (timeSpentQueried) {
                                // Builds one boundary pair from the meta date range of every
                                // aggregation and custom column, not just the timespent ones.
                                // RangeUtils then merges them.
                                List<Pair<String, String>> worklogBoundariesForFetchedAggregations = Stream.of(customChartsParams.getAggregations(), customChartsParams.getCustomColumns())
                                        .flatMap(List::stream)
                                        .map(Aggregation::getMeta)
                                        .map(dateRange -> paramsHelper.getTempoWorklogBoundaries(dateRange, currentTime, customChartsParams.getDisplayOptions()))
                                        .collect(Collectors.toList());
                                worklogBoundaries = RangeUtils.mergeBoundaries(worklogBoundariesForFetchedAggregations);
                            }
                        }
                    }
                }
                // Only the ids of the issues that were kept are sent.
                requestHelper.setTempoWorklogsExternalData(worklogBoundaries, issues.stream().map(IssueWithId::getId).collect(Collectors.toList()), isWorklogAuthor, userId, result);
            }
            if (serverType == ServerType.CLOUD) {
                // Tempo account data is added only on CLOUD, for a Tempo account series, when the
                // account field exists and timesheets are enabled. No URL is set when the kept
                // issues yield no account ids.
                if (isTempoAccountSeries && tempoAccountField.isPresent() && tempoService.isTimesheetsEnabled()) {
                    List<Long> accountIds = requestHelper.getTempoAccountIds(issues, tempoAccountField.get().getId());
                    if (!accountIds.isEmpty()) {
                        requestHelper.setTempoAccountExternalUrl(userId, accountIds, includeLead, result);
                    }
                }
            }
            return result;
        };
    }

    /**
     * Creates the issue's segment field map on first use and stores it on the issue, so later
     * callbacks for the same issue add to the same map.
     */
    private Map<String, Object> initSegmentIssueFields(IssueWithId segmentIssue) {
        Map<String, Object> segmentIssueFields = segmentIssue.getSegmentFields();
        if (segmentIssueFields == null) {
            segmentIssueFields = new HashMap<>();
            segmentIssue.setSegmentFields(segmentIssueFields);
        }
        return segmentIssueFields;
    }

    /**
     * Base filling of the result; subclasses call this first and then add their own fields.
     */
    void populateResultObject(SegmentsIssuesPart result, SearchResults searchResults, List<IssueWithId> issues, Map<String, Map<String, FieldOption>> segments) {
        result.setIssues(issues);
        // Segment fields are set only when there was at least one series field. Otherwise the
        // result keeps whatever value it already had.
        if (!segments.isEmpty()) {
            result.setSegmentFields(segments);
        }
        // The union of requestFields and properties, with duplicates removed by the set. Either
        // source may be null.
        Collection<String> requestedFields = new HashSet<>();
        if (requestFields != null) {
            requestedFields.addAll(requestFields);
        }
        if (properties != null) {
            requestedFields.addAll(properties);
        }
        result.setRequestedFields(requestedFields);
        result.setAtlTraceId(searchResults.getAtlTraceId());
    }

}
