/*
 * Handles version-status options for the fixVersions and versions fields. It derives a chart-by
 * key from the chosen statuses and builds a JQL clause that limits series to released or
 * unreleased versions. It also decides, for a single version's released and archived flags,
 * whether the options filter that version out. When any series selects ARCHIVED, the JQL clause is
 * dropped for all series.
 */
package com.obvoto.atlassian.confluence.common.service.v2.impl;

import com.obvoto.atlassian.confluence.common.fields.JiraFields;
import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.model.SegmentMeta;
import com.obvoto.atlassian.confluence.common.model.customchart.Series;
import com.obvoto.atlassian.confluence.common.model.customchart.VersionOptionsParams;
import com.obvoto.atlassian.confluence.common.model.customchart.VersionStatus;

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
public class VersionOptionsHelper {

    private static final String VERSION_RELEASED_JQL_FUNCTION = "releasedVersions()";
    private static final String VERSION_UNRELEASED_JQL_FUNCTION = "unreleasedVersions()";

    /**
     * Only these two field ids are treated as version fields. Every other id ignores version
     * options.
     */
    public boolean isVersions(String chartById) {
        return "fixVersions".equals(chartById) || "versions".equals(chartById);
    }

    public boolean isVersionOptions(Series series) {
        return isVersionOptions(series.getVersionOptions(), series.getChartById());
    }

    /**
     * Version options apply only to a version field whose status list is non-null and non-empty.
     */
    private boolean isVersionOptions(VersionOptionsParams versionOptions, String chartById) {
        return isVersions(chartById)
                && versionOptions != null && CollectionUtils.isNotEmpty(versionOptions.getVersionStatus());
    }

    /**
     * For example, "fixVersions" with RELEASED then ARCHIVED gives
     * "fixVersions-RELEASED-ARCHIVED". A field that is not a version field, or has no statuses,
     * gives an empty result.
     */
    public Optional<String> getChartByIdUnique(SegmentMeta meta, String chartById) {
        
        if (isVersionOptions(meta.getVersionOptions(), chartById)) {
            return Optional.of(chartById + "-" +
                    meta.getVersionOptions().getVersionStatus().stream()
                            .map(Enum::name)
                            .collect(Collectors.joining("-")));
        }

        return Optional.empty();
    }

    /**
     * For a series on fixVersions with RELEASED and UNRELEASED, this builds "<clause> in
     * releasedVersions() OR <clause> in unreleasedVersions()". The empty-value suffix is appended
     * in editor mode or when the series includes empties. Clauses of separate series are joined
     * with OR.
     */
    public String getVersionOptionsFilter(JiraFields jiraFields, boolean isEditor, List<Series> seriesList) {

        //checks if include archived is set for any series
        boolean isArchivedVersions = seriesList.stream()
                .filter(Objects::nonNull)
                .anyMatch(series -> isVersionOptions(series) && CollectionUtils.exists(series.getVersionOptions().getVersionStatus(), versionStatus -> versionStatus == VersionStatus.ARCHIVED));

        //if include archived is set, no version options filter is returned
        if (isArchivedVersions) {
            // Returning here disables the version clause for every series, not only for the one
            // that selected ARCHIVED.
            return "";
        }
        
        // Filtering first guarantees that each series reaching the lookup below is a version field
        // with at least one status.
        return seriesList
                .stream()
                .filter(Objects::nonNull)
                .filter(this::isVersionOptions)
                .map(series -> {

                    ChartByField chartBy = jiraFields.getById(series.getChartById());

                    return series.getVersionOptions()
                            .getVersionStatus()
                            .stream()
                            .map(versionStatus -> {
                                switch (versionStatus) {
                                    case RELEASED:
                                        return chartBy.getClauseId() + " in " + VERSION_RELEASED_JQL_FUNCTION;

                                    case UNRELEASED:
                                        return chartBy.getClauseId() + " in " + VERSION_UNRELEASED_JQL_FUNCTION;

                                    // ARCHIVED never gets this far because of the early return
                                    // above. Any other unmapped status becomes null and is removed
                                    // by the next filter, so it adds no clause.
                                    default:
                                        return null;
                                }
                            })
                            .filter(Objects::nonNull)
                            .collect(Collectors.joining(" OR ", "", (isEditor || ParamsUtil.isIncludeEmpty(series))
                                    ? " OR " + ParamsUtil.toEmptyFilter(chartBy)
                                    : ""));
                })
                .filter(StringUtils::isNotEmpty)
                .collect(Collectors.joining(" OR "));
    }

    /**
     * Returns true when a version with these flags matches none of the chosen statuses, meaning it
     * is filtered out. A null meta or null version options filter nothing. An empty status list
     * filters every version.
     */
    public boolean isFilteredByVersionOptions(SegmentMeta segmentMeta, boolean released, boolean archived) {
        if (segmentMeta == null) {
            return false;
        }
        
        VersionOptionsParams versionOptions = segmentMeta.getVersionOptions();
        if (versionOptions == null) {
            return false;
        }
        
        // The loop stops at the first status that matches. For example, with only RELEASED
        // selected, a version that is released and archived fails the !archived test and returns
        // true, so it is filtered out. With ARCHIVED also selected, the same version matches and
        // is kept.
        for (VersionStatus versionStatus : versionOptions.getVersionStatus()) {
            // Because && binds tighter than ||, each line is one complete status test. RELEASED
            // and UNRELEASED both require the version not to be archived.
            if (versionStatus == VersionStatus.RELEASED && released && !archived ||
                    versionStatus == VersionStatus.UNRELEASED && !released && !archived ||
                    versionStatus == VersionStatus.ARCHIVED && archived) {
                return false;
            }
        }

        return true;
    }
}
