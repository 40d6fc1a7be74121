/*
 * Turns the Jira field list fetched for a user into ChartByField objects for chart and issue-list
 * macros. It drops field types each app cannot use and appends synthetic fields such as request
 * channel type. The public getFields variants pick a support predicate from the app type or the
 * macro parameters, and narrow the result to the field ids a saved configuration refers to. For
 * charts, the result also includes fields that share a name with a "match same fields" series, and
 * validateFields then throws JiraFieldsException when expected ids are absent.
 * getFieldsAndMatchSameFields does the same resolution synchronously through CacheService, storing
 * only field sets larger than FIELDS_VALID_LIMIT, and the class also serves autocomplete options
 * and custom-field clause names.
 */
package com.obvoto.atlassian.confluence.common.service.impl;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.Field;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;
import com.obvoto.atlassian.confluence.common.exception.JiraFieldsException;
import com.obvoto.atlassian.confluence.common.fields.JiraFields;
import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.model.FieldOption;
import com.obvoto.atlassian.confluence.common.model.FieldSchema;
import com.obvoto.atlassian.confluence.common.model.MacroParams;
import com.obvoto.atlassian.confluence.common.model.customchart.Aggregation;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.issuelist.IssueListParams;
import com.obvoto.atlassian.confluence.common.service.CacheService;
import com.obvoto.atlassian.confluence.common.service.CommonFieldMappingService;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each call works on its own local sets, so instances share only the static exclusion lists and
 * the injected services, including the cache.
 */
@Named
@Singleton
public class JiraFieldServiceImpl implements JiraFieldService {

    protected static final Logger LOGGER = LoggerFactory.getLogger(JiraFieldServiceImpl.class);

    /**
     * Custom schema types rejected by isSupported, which is used for charts and for
     * getFieldsAndMatchSameFields; entries are compared exactly with
     * Field.getSchema().getCustom(), and the Arrays.asList backing is fixed-size, so add or remove
     * calls throw.
     */
    protected static final List<String> NOT_SUPPORTED_FIELD_CUSTOM_TYPES = Collections.synchronizedList(Arrays.asList(
            "com.pyxis.greenhopper.jira:gh-lexo-rank",
            "com.atlassian.jpo:jpo-custom-field-parent",
            "com.atlassian.jira.plugins.jira-development-integration-plugin:devsummarycf",
            "com.atlassian.jira.plugins.jira-development-integration-plugin:devsummary",
            "com.pyxis.greenhopper.jira:gh-epic-color",
            "com.onresolve.jira.groovy.groovyrunner:jqlFunctionsCustomFieldType",
            "com.atlassian.jira.ext.charting:timeinstatus"
    ));

    /**
     * Field ids rejected by both predicates before the schema is looked at.
     */
    protected static final List<String> NOT_SUPPORTED_FIELD_IDS = Collections.synchronizedList(Arrays.asList(
            "thumbnail"
    ));

    /**
     * System schema types rejected only by isSupported; entries are matched against
     * getSchema().getSystem().
     */
    protected static final List<String> NOT_SUPPORTED_SYSTEM_TYPES = Collections.synchronizedList(Arrays.asList(
            "workratio",
            "attachment",
            "comment",
            "description",
            "aggregatetimespent",
            "aggregatetimeestimate",
            "aggregatetimeoriginalestimate",
            "issuelinks",
            "watches",
            "worklog",
            "subtasks",
            "votes",
            "aggregateprogress",
            "timetracking",
            "progress"
    ));

    /**
     * Issue-list counterpart used by isIssueListSupported; it differs from the chart list, so some
     * custom types pass for one app and not the other, e.g. assetfield is rejected here but
     * allowed for charts.
     */
    protected static final List<String> ISSUE_LIST_NOT_SUPPORTED_FIELD_CUSTOM_TYPES = Collections.synchronizedList(Arrays.asList(
            "com.atlassian.jira.ext.charting:timeinstatus",
            "com.atlassian.jira.plugins.jira-development-integration-plugin:devsummarycf",
            "com.atlassian.jira.plugins.jira-development-integration-plugin:devsummary",
            "com.atlassian.servicedesk.assets-plugin:assetfield"
    ));

    /**
     * System types rejected for issue lists; unlike the chart list, it keeps fields such as
     * description, votes, subtasks and issuelinks.
     */
    protected static final List<String> ISSUE_LIST_NOT_SUPPORTED_SYSTEM_TYPES = Collections.synchronizedList(Arrays.asList(
            "timetracking",
            "progress",
            "aggregateprogress",
            "attachment",
            "worklog",
            "comment"
    ));

    /**
     * Used two ways: a fetched field set is cached only when strictly larger than this, and in
     * editor or simple-search mode validateFields requires at least this many fields, so exactly
     * 10 fields pass validation but are not cached.
     */
    protected static final int FIELDS_VALID_LIMIT = 10;

    protected final AsyncUtils asyncUtils;
    protected final CacheService cacheService;
    protected final ContextParameterService contextParameterService;
    protected final JiraClient jiraClient;
    protected final CommonFieldMappingService commonFieldMappingService;

    @Inject
    public JiraFieldServiceImpl(AsyncUtils asyncUtils, CacheService cacheService, ContextParameterService contextParameterService, JiraClient jiraClient, CommonFieldMappingService commonFieldMappingService) {
        this.asyncUtils = asyncUtils;
        this.cacheService = cacheService;
        this.contextParameterService = contextParameterService;
        this.jiraClient = jiraClient;
        this.commonFieldMappingService = commonFieldMappingService;
    }

    /**
     * The predicate follows the app type: custom-charts uses isSupported, issue-list uses
     * isIssueListSupported, and any other app type keeps every field. Validation runs with an
     * empty expected set, so outside editor or simple-search mode it passes, because 0 expected
     * equals 0 matched. In editor mode, fewer than 10 fields make the returned future complete
     * exceptionally with JiraFieldsException.
     */
    @Override
    public CompletableFuture<Set<ChartByField>> getFields(final String userId) throws JiraClientException {
        switch (this.contextParameterService.getAppType()) {
            case "custom-charts":
            case "issue-list": {
                // getAppType is read again here, so the choice relies on it returning the same
                // value as in the switch above.
                Predicate<Field> predicate = "custom-charts".equals(this.contextParameterService.getAppType()) ? this::isSupported : this::isIssueListSupported;
                return this.getFields(userId, predicate).thenApply(jiraFields -> {
                    this.validateFields(jiraFields, Collections.emptySet());
                    return jiraFields;
                });
            }
            default: {
                return this.getFields(userId, (f) -> true).thenApply(jiraFields -> {
                    this.validateFields(jiraFields, Collections.emptySet());
                    return jiraFields;
                });
            }
        }
    }

    /**
     * For issue lists, only fields whose id appears among the configured columns are kept. For
     * custom charts, the result keeps the configured ids plus every field whose name exactly
     * equals the name of a match-same series field, e.g. series 1 on customfield_10001 named
     * "Team" also pulls in customfield_10500 named "Team". Any other params type, including null,
     * yields an empty set without calling Jira.
     */
    @Override
    public CompletableFuture<Set<ChartByField>> getFields(MacroParams params, final String userId) throws JiraClientException {
        if (params instanceof IssueListParams) {
            final Set<String> fieldIds = this.extractFieldIdsFromConfiguration((IssueListParams) params);
            return this.getFields(userId, this::isIssueListSupported).thenApply((fields) -> {
                Set<ChartByField> jiraFields = fields.stream()
                        .filter((field) -> fieldIds.contains(field.getId()))
                        .collect(Collectors.toSet());
                // Expected ids absent from the filtered set, such as a field rejected by the
                // predicate, end up in the thrown exception's message, except in editor or
                // simple-search mode, where only the 10-field minimum is checked.
                this.validateFields(jiraFields, fieldIds);
                return jiraFields;
            });
        } else if (params instanceof CustomChartsParams) {
            final Set<String> fieldIds = this.extractFieldIdsFromConfiguration((CustomChartsParams) params);
            final Set<String> matchSameFieldIds = this.extractMatchSameFieldIds((CustomChartsParams) params);
            return this.getFields(userId, this::isSupported).thenApply((fields) -> {
                // Names are matched case-sensitively here, while getFieldsAndMatchSameFields
                // matches them ignoring case.
                Set<String> matchSameFieldNames = fields.stream()
                        .filter((field) -> matchSameFieldIds.contains(field.getId()))
                        .map((field) -> field.getName())
                        .collect(Collectors.toSet());
                Set<ChartByField> jiraFields = fields.stream()
                        .filter((field) -> fieldIds.contains(field.getId()) || matchSameFieldNames.contains(field.getName()))
                        .collect(Collectors.toSet());
                this.validateFields(jiraFields, fieldIds);
                return jiraFields;
            });
        }

        // Reached for null or for params of an unhandled subtype.
        return CompletableFuture.completedFuture(Collections.emptySet());
    }

    /**
     * Blocking variant that returns a JiraFields map keyed by field id and runs no validation. The
     * base fields come from params.getJiraFields() when present, otherwise from the per-macro
     * cache keyed by params.getId(), otherwise from a synchronous fetch filtered by isSupported.
     * For custom charts, the same-named fields of each match-same series are then added, either
     * from the per-field cache or by resolving them by name.
     */
    @Override
    public JiraFields getFieldsAndMatchSameFields(MacroParams params, String userId) throws JiraClientException {
        if (params == null) {
            return new JiraFields();
        }

        Set<ChartByField> jiraFields = new HashSet<>();

        // The per-macro cache is consulted only when the params carry no field list of their own.
        if (params.getJiraFields() == null) {
            Set<ChartByField> fields = this.cacheService.getFields(params.getId());
            if (fields == null) {
                fields = this.asyncUtils.runSynchronously(this.getFields(userId, this::isSupported));
                // A set of 10 or fewer fields is not cached, so the next call fetches from Jira
                // again.
                if (fields != null && fields.size() > FIELDS_VALID_LIMIT) {
                    this.cacheService.setFields(params.getId(), fields);
                }
            }
            jiraFields.addAll(fields);

        } else {
            jiraFields.addAll(params.getJiraFields());
        }
        if (params instanceof CustomChartsParams) {
            final Set<String> matchSameFieldIds = this.extractMatchSameFieldIds((CustomChartsParams) params);
            // The per-id cache is read until the first miss; after a miss, every match-same id,
            // including ones already served from the cache, is resolved again by name below.
            if (CollectionUtils.isNotEmpty(matchSameFieldIds)) {
                boolean notCachedMatchSameField = false;
                for (String matchSameFieldId : matchSameFieldIds) {
                    Set<ChartByField> matchSameFields = this.cacheService.getMatchSameFields(matchSameFieldId);
                    if (matchSameFields == null) {
                        notCachedMatchSameField = true;
                        break;
                    }
                    jiraFields.addAll(matchSameFields);
                }
                if (notCachedMatchSameField) {
                    //resolve the match same fields by name from all fields
                    Set<ChartByField> cachedFields = this.cacheService.getFields(params.getId());
                    if (cachedFields == null) {
                        cachedFields = this.asyncUtils.runSynchronously(this.getFields(userId, this::isSupported));
                        if (cachedFields != null && cachedFields.size() > FIELDS_VALID_LIMIT) {
                            this.cacheService.setFields(params.getId(), cachedFields);
                        }
                    }
                    // Copied into an effectively final local because the lambda below captures it.
                    Set<ChartByField> fields = cachedFields;
                    if (fields != null) {
                        matchSameFieldIds
                                .stream()
                                .forEach((matchSameFieldId) -> {
                                    // The match-same field's name is looked up by its id; an id
                                    // missing from the list adds nothing.
                                    String matchSameFieldName = fields.stream()
                                            .filter((field) -> matchSameFieldId.equals(field.getId()))
                                            .findFirst()
                                            .map((field) -> field.getName())
                                            .orElse(null);
                                    if (matchSameFieldName != null) {
                                        // Every field whose name matches ignoring case, the
                                        // match-same field itself included.
                                        Set<ChartByField> matchSameFields = fields.stream()
                                                .filter((field) -> matchSameFieldName.equalsIgnoreCase(field.getName()))
                                                .collect(Collectors.toSet());
                                        // Cached only when the group holds at least as many fields
                                        // as there are match-same ids and the full list has more
                                        // than 10 fields; e.g. with two match-same series and a
                                        // name held by a single field, the group of 1 is not
                                        // cached.
                                        if (matchSameFieldIds.size() <= matchSameFields.size() && fields.size() > FIELDS_VALID_LIMIT) {
                                            this.cacheService.setMatchSameFields(matchSameFieldId, matchSameFields);
                                        }
                                        jiraFields.addAll(matchSameFields);
                                    }
                                });
                    }
                }
            }
        }
        return new JiraFields(jiraFields.stream().collect(Collectors.toMap((field) -> field.getId(), (field) -> field)));
    }

    /**
     * Jira autocomplete suggestions become FieldOption entries. For the resolution field, matched
     * ignoring case, the "Unresolved" suggestion is dropped. Values pass through
     * sanitizeFieldValue, while display names are copied as they are.
     */
    @Override
    public CompletableFuture<List<FieldOption>> getFieldOptions(String fieldName, String fieldValue, final String userId) throws JiraClientException {
        return this.jiraClient.autoCompleteSuggestions(fieldName, fieldValue, userId).thenApply((suggestions) -> {
            return suggestions.stream()
                    .filter((suggestion) -> !fieldName.equalsIgnoreCase("resolution")
                            || !"Unresolved".equals(suggestion.getValue()))
                    .map((suggestion) -> {
                        FieldOption fieldOption = new FieldOption();
                        fieldOption.setValue(this.sanitizeFieldValue(suggestion.getValue()));
                        fieldOption.setDisplayName(suggestion.getDisplayName());
                        return fieldOption;
                    })
                    .collect(Collectors.toList());
        });
    }

    /**
     * The mapped custom field id becomes a clause such as cf[10021], or the literal "Request
     * Participants" is returned when no id is mapped.
     */
    @Override
    public String getRequestParticipantsClauseName() {
        String fieldId = this.commonFieldMappingService.getRequestParticipantsFieldId();
        return this.convertFieldIdToClauseName(fieldId, "Request Participants");
    }

    /**
     * Same conversion for the mapped organizations field, falling back to "Organizations".
     */
    @Override
    public String getOrganizationsClauseName() {
        String fieldId = this.commonFieldMappingService.getOrganizationsFieldId();
        return this.convertFieldIdToClauseName(fieldId, "Organizations");
    }

    /**
     * Core fetch shared by every public variant. Fields that pass the filter are copied into
     * ChartByField with id, name, clause id and name, and schema, and the extra synthetic fields
     * are appended afterwards. A null list from Jira yields only the extra fields.
     */
    protected CompletableFuture<Set<ChartByField>> getFields(final String userId, Predicate<Field> filter) throws JiraClientException {
        // AtomicBoolean lets the lambdas record a value while capturing effectively final locals;
        // the flags are created per call. They are set only for fields that passed the filter,
        // because map runs after filter.
        AtomicBoolean containsStatusCategory = new AtomicBoolean(false);
        AtomicBoolean containsProjectCategory = new AtomicBoolean(false);
        // Records whether Jira itself returned statusCategory or category, so getExtraFields adds
        // its synthetic versions only when they are absent.
        return this.jiraClient.fields(userId).thenApply((jiraFields) -> {
            Set<ChartByField> result = jiraFields == null ? new HashSet<>() : jiraFields.stream()
                    .filter(filter)
                    .map((field) -> {
                        if ("statusCategory".equals(field.getId())) {
                            containsStatusCategory.set(true);
                        }
                        if ("category".equals(field.getId())) {
                            containsProjectCategory.set(true);
                        }

                        ChartByField chartByField = new ChartByField();
                        chartByField.setId(field.getId());
                        chartByField.setName(field.getName());
                        List<String> clauseNames = field.getClauseNames();
                        // The clause id prefers the first cf[...] clause, otherwise the first
                        // clause. The clause name is the first clause that differs from the id,
                        // falling back to the first clause. E.g. ["Team","cf[10010]"] gives id
                        // cf[10010] and name Team, while ["summary"] gives summary for both.
                        if (clauseNames.size() > 0) {
                            String clauseId = clauseNames.stream().filter((clauseName) -> clauseName.startsWith("cf["))
                                    .findFirst().orElse(clauseNames.get(0));

                            chartByField.setClauseId(clauseId);
                            String clauseName = clauseNames.stream().filter((cn) -> !cn.equals(clauseId)).findFirst().orElse(clauseNames.get(0));
                            chartByField.setClauseName(clauseName);

                        }

                        // The client model schema is a different type, so it is copied field by
                        // field into the common FieldSchema.
                        if (field.getSchema() != null) {
                            FieldSchema chartByFieldSchema = new FieldSchema();
                            chartByFieldSchema.setType(field.getSchema().getType());
                            chartByFieldSchema.setItems(field.getSchema().getItems());
                            chartByFieldSchema.setCustom(field.getSchema().getCustom());
                            chartByFieldSchema.setSystem(field.getSchema().getSystem());
                            chartByField.setSchema(chartByFieldSchema);
                        }
                        return chartByField;
                    }).collect(Collectors.toSet());

            // collect has already run the map step over every field by this point, so both flags
            // hold their final values.
            result.addAll(this.getExtraFields(!containsStatusCategory.get(), !containsProjectCategory.get()));

            return result;
        });
    }

    /**
     * Builds fields that do not come from Jira's list. Request channel type is always added, with
     * a schema type equal to its id. Status category and project category are added only when
     * requested and carry no schema.
     */
    private List<ChartByField> getExtraFields(boolean includeStatusCategory, boolean includeProjectCategory) {
        List<ChartByField> fields = new LinkedList<>();
        ChartByField requestTypeField = new ChartByField();
        requestTypeField.setId("request.channel.type");
        requestTypeField.setName("Request Channel Type");
        requestTypeField.setClauseName("request-channel-type");
        requestTypeField.setClauseId("request-channel-type");
        FieldSchema fieldSchema = new FieldSchema();
        fieldSchema.setType("request.channel.type");
        requestTypeField.setSchema(fieldSchema);

        fields.add(requestTypeField);
        if (includeStatusCategory) {
            ChartByField statusCategoryField = new ChartByField();

            statusCategoryField.setId("statusCategory");
            statusCategoryField.setName("Status Category");
            statusCategoryField.setClauseId("statusCategory");
            statusCategoryField.setClauseName("statusCategory");
            fields.add(statusCategoryField);
        }

        if (includeProjectCategory) {
            ChartByField projectCategoryField = new ChartByField();
            projectCategoryField.setId("category");
            projectCategoryField.setName("Project Category");
            projectCategoryField.setClauseId("category");
            projectCategoryField.setClauseName("category");
            fields.add(projectCategoryField);
        }
        return fields;
    }

    /**
     * Checks the id first, then the custom type, then the system type; a field without a schema is
     * supported unless its id is excluded.
     */
    private boolean isSupported(Field field) {
        if (NOT_SUPPORTED_FIELD_IDS.contains(field.getId())) {
            return false;
        }
        com.obvoto.atlassian.confluence.common.client.jira.model.FieldSchema fieldSchema = field.getSchema();
        if (fieldSchema != null) {
            if (NOT_SUPPORTED_FIELD_CUSTOM_TYPES.contains(fieldSchema.getCustom())) {
                return false;
            }
            if (NOT_SUPPORTED_SYSTEM_TYPES.contains(fieldSchema.getSystem())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same checks as isSupported, but against the issue-list exclusion lists.
     */
    private boolean isIssueListSupported(Field field) {
        if (NOT_SUPPORTED_FIELD_IDS.contains(field.getId())) {
            return false;
        }
        com.obvoto.atlassian.confluence.common.client.jira.model.FieldSchema fieldSchema = field.getSchema();
        if (fieldSchema != null) {
            if (ISSUE_LIST_NOT_SUPPORTED_FIELD_CUSTOM_TYPES.contains(fieldSchema.getCustom())) {
                return false;
            }
            if (ISSUE_LIST_NOT_SUPPORTED_SYSTEM_TYPES.contains(fieldSchema.getSystem())) {
                return false;
            }
        }
        return true;
    }

    private String sanitizeFieldValue(final String value) {
        if (value.startsWith("\"") && value.endsWith("\"")) {
            String result = value;
            if (!value.contains(" ") && !value.contains("@") && !value.contains("\"")) {
                result = value.substring(1, value.length() - 1);
            }
            return result;
        } else {
            return value;
        }
    }

    /**
     * These ids name chart modes rather than Jira fields, so they return false and are never
     * requested as field ids.
     */
    private boolean isNormalField(String chartById) {
        switch (chartById) {
            case "custom-charts-custom-jql":
            case "custom-charts-custom-filter":
            case "custom-charts-date-fields":
            case "custom-charts-created-and-resolved": {
                return false;
            }
            default: {
                return true;
            }
        }
    }

    /**
     * Gathers every field id a chart configuration refers to: series chart-by ids that are real
     * fields, series 2 segment values in the date modes, and ids derived from aggregations and
     * custom columns.
     */
    private Set<String> extractFieldIdsFromConfiguration(CustomChartsParams params) {
        final Set<String> fieldIds = new HashSet<>();
        //extract series 1
        if (params.getSeries1() != null && StringUtils.isNotBlank(params.getSeries1().getChartById())
                && this.isNormalField(params.getSeries1().getChartById())) {
            fieldIds.add(params.getSeries1().getChartById());
        }

        //extract series 2
        if (params.getSeries2() != null && StringUtils.isNotBlank(params.getSeries2().getChartById())
                && this.isNormalField(params.getSeries2().getChartById())) {
            fieldIds.add(params.getSeries2().getChartById());
        }
        // When series 1 is a date-fields or created-and-resolved chart, each series 2 segment with
        // a non-blank id contributes its value, e.g. a segment with id s1 and value duedate adds
        // duedate.
        if (params.getSeries1() != null && ("custom-charts-date-fields".equals(params.getSeries1().getChartById())
                || "custom-charts-created-and-resolved".equals(params.getSeries1().getChartById()))
                && params.getSeries2() != null) {
            fieldIds.addAll(params.getSeries2().getSegmentsConfiguration()
                    .values()
                    .stream()
                    .flatMap((segmentDefinition) -> {
                        return segmentDefinition.getSegments().stream().filter((segment) -> StringUtils.isNotBlank(segment.getId()))
                                .map((segment) -> segment.getValue());
                    })
                    .collect(Collectors.toSet()));
        }
        // Aggregations and custom columns are both lists of Aggregation and share the
        // flatMapAggregation mapping.
        if (CollectionUtils.isNotEmpty(params.getAggregations())) {
            fieldIds.addAll(params.getAggregations().stream()
                    .flatMap(flatMapAggregation)
                    .collect(Collectors.toSet()));
        }

        //extract custom columns
        if (CollectionUtils.isNotEmpty(params.getCustomColumns())) {
            fieldIds.addAll(params.getCustomColumns().stream()
                    .flatMap(flatMapAggregation)
                    .collect(Collectors.toSet()));
        }

        return fieldIds;
    }

    /**
     * Maps one aggregation to the field ids it reads. Time since and time until give their date
     * field, time between gives both date fields when either is set, and time to resolution gives
     * created and resolutiondate. SLA aggregations give the selected SLA id, custom progress and
     * calculation give both field ids when either is set, ISSUES gives none, and any other
     * aggregateBy value is itself the field id.
     */
    private Function<Aggregation, Stream<String>> flatMapAggregation = (aggregation) -> {
        switch (aggregation.getAggregateBy()) {
            case "custom-charts-time-since":
            case "custom-charts-time-until": {
                return aggregation.getMeta() != null && !StringUtils.isBlank(aggregation.getMeta().getDateField())
                        ? Stream.of(aggregation.getMeta().getDateField())
                        : Stream.empty();
            }
            case "custom-charts-time-between": {
                return aggregation.getMeta() != null && (!StringUtils.isBlank(aggregation.getMeta().getDateField1())
                        || !StringUtils.isBlank(aggregation.getMeta().getDateField2()))
                        ? Stream.of(aggregation.getMeta().getDateField1(), aggregation.getMeta().getDateField2())
                        : Stream.empty();
            }
            case "custom-charts-time-to-resolution": {
                return Stream.of("created", "resolutiondate");
            }
            case "custom-charts-sla-time-elapsed":
            case "custom-charts-sla-time-remaining": {
                return Stream.of(aggregation.getMeta().getSelectedSlaId());
            }
            case "custom-charts-custom-progress":
            case "custom-charts-custom-calculation": {
                return aggregation.getMeta() != null && (!StringUtils.isBlank(aggregation.getMeta().getFieldId1())
                        || !StringUtils.isBlank(aggregation.getMeta().getFieldId2()))
                        ? Stream.of(aggregation.getMeta().getFieldId1(), aggregation.getMeta().getFieldId2())
                        : Stream.empty();
            }
            default: {
                return "ISSUES".equals(aggregation.getAggregateBy())
                        ? Stream.empty()
                        : Stream.of(aggregation.getAggregateBy());
            }
        }
    };

    /**
     * Collects the chart-by ids of series flagged to match same fields, so it holds at most two
     * ids.
     */
    private Set<String> extractMatchSameFieldIds(CustomChartsParams params) {
        final Set<String> fieldIds = new HashSet<>();
        //extract series 1
        if (params.getSeries1() != null && params.getSeries1().isMatchSameFields()
                && StringUtils.isNotBlank(params.getSeries1().getChartById())) {
            fieldIds.add(params.getSeries1().getChartById());
        }

        //extract series 2
        if (params.getSeries2() != null && params.getSeries2().isMatchSameFields()
                && StringUtils.isNotBlank(params.getSeries2().getChartById())) {
            fieldIds.add(params.getSeries2().getChartById());
        }

        return fieldIds;
    }

    /**
     * Returns the configured column ids, or an empty set when there are no columns.
     */
    private Set<String> extractFieldIdsFromConfiguration(IssueListParams params) {
        final Set<String> fieldIds = new HashSet<>();

        if (CollectionUtils.isNotEmpty(params.getFields())) {
            fieldIds.addAll(params.getFields().stream()
                    .map((field) -> field.getId())
                    .collect(Collectors.toSet())
            );
        }
        return fieldIds;
    }

    /**
     * Editor or simple-search mode requires at least 10 fields, whatever ids are expected.
     * Otherwise every expected id must be matched: e.g. with expected {summary, customfield_1} and
     * only summary found, the count is 1 against 2, and the exception reads "Missing fields:
     * customfield_1".
     */
    private void validateFields(Set<ChartByField> jiraFields, Set<String> expectedFieldIds) {
        boolean isValidFields;
        if (this.contextParameterService.isEditor() || "simple-search".equals(this.contextParameterService.getAppType())) {
            isValidFields = CollectionUtils.isNotEmpty(jiraFields) && jiraFields.size() >= FIELDS_VALID_LIMIT;
        } else {
            isValidFields = expectedFieldIds != null && jiraFields != null
                    && jiraFields.size() >= expectedFieldIds.size()
                    && expectedFieldIds.size() == jiraFields.stream().filter((field) -> expectedFieldIds.contains(field.getId()))
                    .count();
        }

        if (!isValidFields) {
            // The message lists the expected ids not found; with an empty expected set, as in the
            // editor-mode calls, the list is empty.
            Set<String> jiraFieldIds = jiraFields.stream().map(ChartByField::getId).collect(Collectors.toSet());
            String missingFields = expectedFieldIds.stream().filter((id) -> !jiraFieldIds.contains(id)).collect(Collectors.joining(", "));
            LOGGER.error("Missing fields: {}", missingFields);
            throw new JiraFieldsException(String.format("Missing fields: %s", missingFields));
        }
    }

    /**
     * A blank id returns the default name. customfield_N becomes cf[N], since splitting
     * "customfield_10021" on the prefix gives ["", "10021"]. Any other id throws the unchecked
     * NotImplementedException to the caller.
     */
    private String convertFieldIdToClauseName(String fieldId, String defaultClauseName) {
        if (StringUtils.isBlank(fieldId)) {
            return defaultClauseName;
        }

        if (fieldId.startsWith("customfield_")) {
            return String.format("cf[%s]", fieldId.split("customfield_")[1]);
        } else {
            throw new NotImplementedException("Only conversion of customfield ids is implemented");
        }
    }

}
