/*
 * Stateless, shared helper for the request makers: it turns chart and series settings into Jira
 * search inputs and attaches external data URLs to results. One group of methods chooses field ids
 * for the search request (getRequestChartByIds, getRequestFieldsForAggregations) and decides
 * whether a series needs fetching at all. Another builds unique chart-by keys, and a third writes
 * Tempo worklog and account URLs into an IssuesExternalDataPart through ExternalDataService. The
 * remaining methods count issues through JiraClient and pick out worklog or Tempo account fields.
 * All collaborators are injected once, and no per-request state is stored.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;
import com.obvoto.atlassian.confluence.common.fields.JiraFields;
import com.obvoto.atlassian.confluence.common.model.Chart;
import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.model.FieldSchema;
import com.obvoto.atlassian.confluence.common.model.SegmentField;
import com.obvoto.atlassian.confluence.common.model.SegmentMeta;
import com.obvoto.atlassian.confluence.common.model.customchart.Aggregation;
import com.obvoto.atlassian.confluence.common.model.customchart.Series;
import com.obvoto.atlassian.confluence.common.model.v2.ExternalData;
import com.obvoto.atlassian.confluence.common.model.v2.Field;
import com.obvoto.atlassian.confluence.common.model.v2.IssueWithId;
import com.obvoto.atlassian.confluence.common.model.v2.IssuesExternalDataPart;
import com.obvoto.atlassian.confluence.common.model.v2.WorklogField;
import com.obvoto.atlassian.confluence.common.service.ExternalDataService;
import com.obvoto.atlassian.confluence.common.service.IssueTypeHierarchyService;
import com.obvoto.atlassian.confluence.common.service.LaunchDarklyService;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.atlassian.confluence.common.service.v2.impl.SprintOptionsHelper;
import com.obvoto.atlassian.confluence.common.service.v2.impl.VersionOptionsHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.tuple.Pair;

@Singleton
@Named
public class RequestHelper {

    private final IssueTypeHierarchyService issueTypeHierarchyService;
    private final ParamsHelper paramsHelper;
    private final LaunchDarklyService launchDarklyService;
    private final VersionOptionsHelper versionOptionsHelper;
    private final SprintOptionsHelper sprintOptionsHelper;
    private final ExternalDataService externalDataService;
    private final JiraClient jiraClient;

    @Inject
    public RequestHelper(IssueTypeHierarchyService issueTypeHierarchyService,
                         ParamsHelper paramsHelper,
                         LaunchDarklyService launchDarklyService,
                         VersionOptionsHelper versionOptionsHelper,
                         SprintOptionsHelper sprintOptionsHelper,
                         ExternalDataService externalDataService,
                         JiraClient jiraClient
    ) {
        this.issueTypeHierarchyService = issueTypeHierarchyService;
        this.paramsHelper = paramsHelper;
        this.launchDarklyService = launchDarklyService;
        this.versionOptionsHelper = versionOptionsHelper;
        this.sprintOptionsHelper = sprintOptionsHelper;
        this.externalDataService = externalDataService;
        this.jiraClient = jiraClient;
    }

    /**
     * To select ids for {@code /search} API call.
     *
     * @param field fields to fetch
     * @return ids for {@code /search} API call.
     */
    public Collection<String> getRequestChartByIds(SegmentField field) {
        // Only a single chart-by id is ever rewritten; a collection with several ids is returned
        // unchanged.
        Collection<String> chartByIds = field.getChartByIds();

        if (chartByIds.size() == 1) {
            //Edge cases that use chartById like id for search request
            String chartById = chartByIds.iterator().next();
            if ("statusCategory".equals(chartById)) {
                return Collections.singleton("status");
            } else if ("category".equals(chartById)) {
                return Collections.singleton("project");
            } else if ("parent".equals(chartById) && field.getMeta() != null &&
                    issueTypeHierarchyService.isParentHierarchy(field.getMeta().getParentHierarchy())) {
                // For example, a parent hierarchy at level 2 is requested as "parentLevel2".
                return Collections.singleton("parentLevel" + field.getMeta().getParentHierarchy().getLevel());
            }
        }
        return chartByIds;
    }

    /**
     * Returns true when the series should be left out of the search. A null onlyParentHierarchy
     * applies no hierarchy filter. With true, every series except a parent series with a hierarchy
     * is skipped. With false, that hierarchy series is the one skipped. The remaining series are
     * then judged by their chart-by id.
     */
    public boolean isNotNeededToBeFetched(Series series, Boolean onlyParentHierarchy, JiraFields jiraFields) {
        String chartById = series.getChartById();

        if (onlyParentHierarchy != null) {
            if (onlyParentHierarchy) {
                return !"parent".equals(chartById) || !issueTypeHierarchyService.isParentHierarchy(series.getParentHierarchy());
            } else if ("parent".equals(chartById) && issueTypeHierarchyService.isParentHierarchy(series.getParentHierarchy())) {
                //Parent hierarchy info is not fetched in this case
                return true;
            }
        }
        // Ids with the "custom-charts-was-in-" prefix are always fetched, whatever follows the
        // prefix.
        if (chartById != null && chartById.startsWith("custom-charts-was-in-")) {
            return false;
        }
        //Computed chart-by fields are not fetched in a chartById query
        switch (chartById) {
            case "custom-charts-custom-jql":
            case "custom-charts-custom-filter":
            case "custom-charts-date-fields":
            case "custom-charts-created-and-resolved":
            case "custom-charts-issue-history":
            case "custom-charts-worklog-author":
            case "custom-charts-worklog-date":
            case "custom-charts-tempo-account-status":
            case "custom-charts-tempo-account-category-name":
            case "custom-charts-tempo-account-category-type":
            case "custom-charts-tempo-account-lead":
            case "custom-charts-tempo-account-customer-name":
            case "custom-charts-worklog-tempo-team":
                return true;
            default:
                // Any other id is skipped only if ParamsHelper marks it as development data or
                // marks its Jira field as an SLA field.
                return paramsHelper.isDevelopmentData(chartById) || paramsHelper.isSlaField(jiraFields.getById(chartById));
        }
    }

    /**
     * Collects field ids into a set, so an id shared by several fields or calculations appears
     * once; a null list gives an empty set. Calculated fields are expanded into the ids they
     * depend on.
     */
    public Set<String> getRequestFieldsForAggregations(List<Field> fields, FieldCalculationProcessor fieldCalculationProcessor) {
        Set<String> requestFields = new HashSet<>();
        if (fields != null) {
            fields.forEach(field -> {
                if (field.getFieldCalculation() == null) {
                    requestFields.add(field.getId());
                } else {
                    requestFields.addAll(fieldCalculationProcessor.getRelatedFieldIds(field));
                }
            });
        }
        return requestFields;
    }

    /**
     * Checks in a fixed order: grouped cascade fields, then parent hierarchy, then version
     * options, then sprint options; the first match wins. For example, "customfield_1" with group
     * cascade set becomes "customfield_1_group_cascade_field". A null meta, or no match, returns
     * chartById unchanged.
     */
    public String getChartByIdUnique(SegmentMeta meta, String chartById, FieldSchema schema) {
        if (meta != null) {
            if (Boolean.TRUE.equals(meta.isGroupCascadeFields())) {
                return chartById + "_group_cascade_field";
            } else if (issueTypeHierarchyService.isParentHierarchy(meta.getParentHierarchy())) {
                return "parentLevel" + meta.getParentHierarchy().getLevel();
            }

            Optional<String> chartByIdUniqueVersion = versionOptionsHelper.getChartByIdUnique(meta, chartById);
            if (chartByIdUniqueVersion.isPresent()) {
                return chartByIdUniqueVersion.get();
            }

            Optional<String> chartByIdUniqueSprint = sprintOptionsHelper.getChartByIdUnique(meta, chartById, schema);
            if (chartByIdUniqueSprint.isPresent()) {
                return chartByIdUniqueSprint.get();
            }
        }
        return chartById;
    }

    public void setTempoWorklogsExternalData(List<Pair<String, String>> worklogBoundaries,
                                             List<Long> issueIds,
                                             boolean includeAuthorUrl,
                                             String userId,
                                             IssuesExternalDataPart result
    ) {
        // Reuses any ExternalData already on the result, so URLs set earlier are kept and only the
        // worklog lists are replaced.
        ExternalData externalData = result.getExternalData() != null ? result.getExternalData() : new ExternalData();
        // A null boundary list gives one URL of each kind with no start or end. Otherwise there is
        // one URL per boundary pair, in the same order; an empty list gives empty URL lists.
        if (worklogBoundaries == null) {
            externalData.setTempoWorklogsUrls(Collections.singletonList(
                    externalDataService.createTempoWorklogsUrl(issueIds, null, null, includeAuthorUrl, userId)));
            externalData.setTempoWorklogsExtendedUrls(Collections.singletonList(
                    externalDataService.createTempoWorklogsExtendedUrl(issueIds, null, null, includeAuthorUrl, userId)));
        } else {
            externalData.setTempoWorklogsUrls(worklogBoundaries.stream()
                    .map(boundary -> externalDataService.createTempoWorklogsUrl(issueIds, boundary.getLeft(), boundary.getRight(), includeAuthorUrl, userId))
                    .collect(Collectors.toList())
            );
            externalData.setTempoWorklogsExtendedUrls(worklogBoundaries.stream()
                    .map(boundary -> externalDataService.createTempoWorklogsExtendedUrl(issueIds, boundary.getLeft(), boundary.getRight(), includeAuthorUrl, userId))
                    .collect(Collectors.toList())
            );
        }
        result.setExternalData(externalData);
    }

    /**
     * Drops issues without a numeric account value, removes duplicates and sorts in ascending
     * order. For example, the values 5, none, 3, 5 give [3, 5].
     */
    List<Long> getTempoAccountIds(List<IssueWithId> issues, String tempoAccountFieldId) {
        return issues.stream()
                .map(issue -> getTempoAccountId(issue, tempoAccountFieldId))
                .filter(Objects::nonNull)
                .distinct()
                .sorted()
                .collect(Collectors.toList());
    }

    private Long getTempoAccountId(IssueWithId issue, String tempoAccountFieldId) {
        if (issue.getFields() == null) {
            return null;
        }
        Object id = issue.getFields().get(tempoAccountFieldId);
        // Only numeric values are accepted and converted to long; a value of any other type counts
        // as no account.
        if (id instanceof Number) {
            return ((Number) id).longValue();
        } else {
            return null;
        }
    }

    void setTempoAccountExternalUrl(String userId, List<Long> tempoAccountIds, Boolean includeLead,
                                    IssuesExternalDataPart result) {
        // As with the worklog URLs, any existing ExternalData is kept and only the accounts URL is
        // set.
        ExternalData externalData = result.getExternalData() != null ? result.getExternalData() : new ExternalData();
        externalData.setTempoAccountsUrl(externalDataService.createTempoAccountsUrl(
                tempoAccountIds,
                includeLead,
                userId
        ));
        result.setExternalData(externalData);
    }

    /**
     * A WorklogField contributes all of its aggregations; any other field contributes exactly its
     * single aggregation, which may be null.
     */
    public Stream<Aggregation> getAggregationStream(Field field) {
        return field instanceof WorklogField
                ? ((WorklogField)field).getAggregations().stream()
                : Stream.of(field.getAggregation());
    }

    /**
     * Chooses the approximate count when enhancedSearch is set and the exact count otherwise. The
     * returned Chart carries only the issue count.
     */
    public CompletableFuture<Chart> getData(String jql, boolean enhancedSearch, String userId) throws JiraClientException {
        CompletableFuture<Integer> completableFuture = enhancedSearch
                ? jiraClient.approximateCount(jql, userId)
                : jiraClient.countIssues(jql, userId);

        return completableFuture.thenApply(count -> {
            Chart chart = new Chart();
            chart.setIssues(count);
            return chart;
        });
    }

    public List<Field> getTimeSpentAggregationFields(List<Field> fields) {
        // Keeps only fields with the id "worklog" or "timespent", in their original order.
        return fields.stream().filter(field -> "worklog".equals(field.getId()) || "timespent".equals(field.getId())).collect(Collectors.toList());
    }

    /**
     * Returns the first field whose custom schema type ends with the Tempo account suffix, in the
     * order given by values(). Null jiraFields, or null values, give an empty Optional.
     */
    public Optional<ChartByField> findTempoAccountField(JiraFields jiraFields) {
        if (jiraFields != null && jiraFields.values() != null) {
            return jiraFields.values().stream().filter(field -> {
                if (field.getSchema() != null && field.getSchema().getCustom() != null) {
                    return field.getSchema().getCustom().endsWith(":io.tempo.jira__account");
                } else {
                    return false;
                }
            }).findFirst();
        }
        return Optional.empty();
    }
}
