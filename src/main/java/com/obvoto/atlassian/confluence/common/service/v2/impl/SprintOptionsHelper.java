/*
 * Supports sprint-status options on sprint chart-by fields. It recognises the sprint custom field
 * from its schema, derives a chart-by key that includes the selected statuses, and builds a JQL
 * clause restricting each series to open, closed or future sprints. The clauses of the separate
 * series are joined with OR, so an issue matching any series' clause matches the combined filter.
 */
package com.obvoto.atlassian.confluence.common.service.v2.impl;

import com.obvoto.atlassian.confluence.common.fields.JiraFields;
import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.model.FieldSchema;
import com.obvoto.atlassian.confluence.common.model.SegmentMeta;
import com.obvoto.atlassian.confluence.common.model.customchart.Series;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Named
@Singleton
public class SprintOptionsHelper {

    private static final String SPRINT_OPEN_JQL_FUNCTION = "openSprints()";
    private static final String SPRINT_CLOSED_JQL_FUNCTION = "closedSprints()";
    private static final String SPRINT_FUTURE_JQL_FUNCTION = "futureSprints()";


    /**
     * A field counts as a sprint field only when its schema's custom type equals the sprint key. A
     * null schema is never treated as a sprint.
     */
    boolean isChartBySprint(FieldSchema schema) {
        return schema != null && "com.pyxis.greenhopper.jira:gh-sprint".equals(schema.getCustom());
    }

    /**
     * Requires both a non-empty status list on the series and a sprint chart-by field.
     */
    boolean hasSprintOptions(ChartByField chartBy, Series series) {
        return series.getSprintOptions() != null &&
                CollectionUtils.isNotEmpty(series.getSprintOptions().getSprintStatuses()) &&
                isChartBySprint(chartBy.getSchema());
    }

    /**
     * Appending the status names keeps segments for the same sprint field but different status
     * selections apart. For example, id "sprint" with OPEN then CLOSED gives "sprint-OPEN-CLOSED",
     * with names in list order. For non-sprint fields, or when no statuses are set, the result is
     * empty.
     */
    public Optional<String> getChartByIdUnique(SegmentMeta meta, String chartById, FieldSchema schema) {
        if (isChartBySprint(schema) &&
                meta.getSprintOptions() != null &&
                CollectionUtils.isNotEmpty(meta.getSprintOptions().getSprintStatuses()))
            return Optional.of(chartById + "-" +
                    meta.getSprintOptions().getSprintStatuses().stream()
                            .map(Enum::name)
                            .collect(Collectors.joining("-")));

        return Optional.empty();
    }

    /**
     * For a series with OPEN and FUTURE on clause "Sprint", the result is "Sprint in openSprints()
     * OR Sprint in futureSprints()". In editor mode, or when the series includes empties, " OR "
     * plus the empty-value filter is appended. If no series has sprint options, the result is an
     * empty string.
     */
    public String getSprintOptionsFilter(JiraFields jiraFields, boolean isEditor, List<Series> seriesList) {
        return seriesList
                .stream()
                .filter(Objects::nonNull)
                .map(series -> {

                    // A field id that cannot be resolved yields null here, and the series is
                    // skipped instead of failing.
                    ChartByField chartBy = jiraFields.getByIdOrNull(series.getChartById());

                    if (chartBy != null && hasSprintOptions(chartBy, series)) {
                        return series.getSprintOptions()
                                .getSprintStatuses()
                                .stream()
                                .map(sprintStatus -> {
                                    switch (sprintStatus) {
                                        case OPEN:
                                            return chartBy.getClauseId() + " in " + SPRINT_OPEN_JQL_FUNCTION;
                                                
                                        case CLOSED:
                                            return chartBy.getClauseId() + " in " + SPRINT_CLOSED_JQL_FUNCTION;
                                                
                                        case FUTURE:
                                            return chartBy.getClauseId() + " in " + SPRINT_FUTURE_JQL_FUNCTION;
                                                
                                        default:
                                            return "";
                                    }
                                })
                                .collect(Collectors.joining(" OR ", "", (isEditor || ParamsUtil.isIncludeEmpty(series))
                                        ? " OR " + ParamsUtil.toEmptyFilter(chartBy)
                                        : ""));
                    }

                    // A null here is dropped by the isNotEmpty filter below, so a skipped series
                    // adds no stray OR.
                    return null;
                })
                .filter(StringUtils::isNotEmpty)
                .collect(Collectors.joining(" OR "));
    }
}
