/*
 * Turns Jira issues from a search into the shapes the charts use: field maps keyed by id, and
 * segment values grouped by chart-by field. The two createIssue overloads each build an
 * IssueWithId holding the issue id, key and a map of field values. The first fills the map from
 * field calculations or aggregated raw values, including worklog fetch URLs. The second fills it
 * from schema-specific transforms such as icon, object and version URLs. The processIssue methods
 * split one issue into segments: the public Consumer factory runs, per series field, a
 * SegmentsForFieldProcessor whose callback files the issue into a shared segments map.
 * extractFieldValues and extractMapField read each chart-by value through getRepresentation and
 * report it to that processor; several paths also add entries to the issue's own field maps.
 */
package com.obvoto.atlassian.confluence.common.service.issues;

import com.obvoto.atlassian.confluence.common.client.jira.model.Epic;
import com.obvoto.atlassian.confluence.common.client.jira.model.Issue;
import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.model.FieldOption;
import com.obvoto.atlassian.confluence.common.model.FieldSchema;
import com.obvoto.atlassian.confluence.common.model.SegmentField;
import com.obvoto.atlassian.confluence.common.model.SegmentMeta;
import com.obvoto.atlassian.confluence.common.model.customchart.DateRange;
import com.obvoto.atlassian.confluence.common.model.customchart.DisplayOptions;
import com.obvoto.atlassian.confluence.common.model.customchart.SprintOptionsParams;
import com.obvoto.atlassian.confluence.common.model.customchart.SprintStatus;
import com.obvoto.atlassian.confluence.common.model.signed.SignedInsightObject;
import com.obvoto.atlassian.confluence.common.model.v2.ChartSegment;
import com.obvoto.atlassian.confluence.common.model.v2.CurrentDateTime;
import com.obvoto.atlassian.confluence.common.model.v2.Field;
import com.obvoto.atlassian.confluence.common.model.v2.IssueWithId;
import com.obvoto.atlassian.confluence.common.model.v2.WorklogField;
import com.obvoto.atlassian.confluence.common.model.v2.calculations.FieldCalculation;
import com.obvoto.atlassian.confluence.common.service.ExternalDataService;
import com.obvoto.atlassian.confluence.common.service.requester.FieldCalculationProcessor;
import com.obvoto.atlassian.confluence.common.service.requester.RequestHelper;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ExternalDataCache;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.atlassian.confluence.common.service.v2.impl.SegmentsForFieldProcessor;
import com.obvoto.atlassian.confluence.common.service.v2.impl.VersionOptionsHelper;
import com.obvoto.atlassian.confluence.common.utils.IssueFieldsValueHelper;
import com.obvoto.atlassian.confluence.common.utils.RangeUtils;
import com.obvoto.atlassian.confluence.common.utils.XRayUtils;
import com.obvoto.atlassian.confluence.common.utils.multilevelcascadingselect.LabelValue;
import com.obvoto.atlassian.confluence.common.utils.multilevelcascadingselect.MultiLevelCascadingSelectUtils;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.model.AtlassianProduct;
import com.obvoto.microapp.platform.common.model.ServerType;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

@Named
@Singleton
public class IssuesHelper {

    /**
     * Matches a whole string that starts with "Exposure{" and captures the quoted text after name=
     * inside the first brace group; for "Exposure{id=3, name='High'}" group 1 is "High".
     */
    private static final Pattern RISK_PATTERN = Pattern.compile("^Exposure\\{[^}]*name='([^']*)'.*$"); //NON-NLS

    private final ParamsHelper paramsHelper;

    private final RequestHelper requestHelper;

    private final ContextParameterService contextParameterService;

    /**
     * Consulted only for worklog values: in the editor context the worklog URL is built with no
     * date bounds, whatever aggregations the field has.
     */
    private final ExternalDataService externalDataService;

    /**
     * Decides whether a chart-by id is a version field and whether a version is hidden by the
     * released/archived options in the segment meta.
     */
    private final VersionOptionsHelper versionOptionsHelper;

    /**
     * Hosting type (server or cloud) and product type (Jira or Confluence) pick many of the
     * branches below, such as whether icon URLs go through the cache or sprint strings get
     * converted.
     */
    private final ServerTypeService serverTypeService;

    @Inject
    public IssuesHelper(final ParamsHelper paramsHelper,
                        final RequestHelper requestHelper,
                        final ContextParameterService contextParameterService,
                        final ExternalDataService externalDataService,
                        final VersionOptionsHelper versionOptionsHelper,
                        final ServerTypeService serverTypeService) {

        this.paramsHelper = paramsHelper;
        this.requestHelper = requestHelper;
        this.contextParameterService = contextParameterService;
        this.externalDataService = externalDataService;
        this.versionOptionsHelper = versionOptionsHelper;
        this.serverTypeService = serverTypeService;
    }

    /**
     * Builds the per-issue record attached to chart segments. For each requested field it takes
     * the value either from the calculation processor, when the field has a calculation, or from
     * getAggregatedFieldValue. It stores the value under the field id, extended with the
     * calculation's inputs so that two calculations on one base field get different keys. Fields
     * whose value comes back null are left out, and setFields is only called when at least one
     * value was found.
     */
    public IssueWithId createIssue(final Issue             issue,
                                   final List<Field>       fields,
                                   final FieldCalculationProcessor fieldCalculationProcessor,
                                   final String            userId,
                                   final DateRange         worklogDateDateRange,
                                   final CurrentDateTime   currentTime,
                                   final DisplayOptions    displayOptions) {

        final IssueWithId segmentIssue = new IssueWithId();
        segmentIssue.setId(issue.getId());
        segmentIssue.setKey(issue.getKey());

        if (nonNull(fields)) {
            final Map<String, Object> issueFields = new HashMap<>();

            // Each field is handled on its own; later entries with the same final key replace
            // earlier ones in issueFields.
            fields.forEach(field -> {
                final Object aggregatedFieldValue;
                if (nonNull(field.getFieldCalculation())) {
                    aggregatedFieldValue = fieldCalculationProcessor.calculate(field, issue);
                } else {
                    // The week start day and the worklog time-zone flag come from the display
                    // options; when those are null, null is passed on and toDayOfWeek still
                    // receives the null.
                    aggregatedFieldValue = getAggregatedFieldValue(issue,
                                                                   field,
                                                                   userId,
                                                                   worklogDateDateRange,
                                                                   currentTime,
                                                                   paramsHelper.toDayOfWeek(displayOptions == null ? null : displayOptions.getWeekStartDay()),
                                                                   displayOptions == null ? null : displayOptions.getUseWorklogUserTimeZoneDate());
                }
                // A null value means the issue has nothing for this field, so no key is written at
                // all.
                if (nonNull(aggregatedFieldValue)) {

                    String fieldId = field.getId();
                    final FieldCalculation fieldCalculation = field.getFieldCalculation();
                    // Only calculated fields get a composite key; plain fields keep their own id
                    // as the key.
                    if (nonNull(fieldCalculation)) {
                        // The aggregation is read whenever a calculation is present, so calculated
                        // fields must carry an aggregation with an aggregate-by name.
                        switch (field.getAggregation().getAggregateBy()) {
                            case "custom-charts-time-since":
                            case "custom-charts-time-until":
                                // Example: field id "f" with date field "created" gives the key
                                // "f-created".
                                fieldId = String.format("%s-%s", fieldId, fieldCalculation.getDateField().getId());
                                break;

                            case "custom-charts-time-between":
                                // Example: field id "f" between "created" and "resolved" gives
                                // "f-created-resolved".
                                fieldId = String.format("%s-%s-%s", fieldId, fieldCalculation.getDateField1().getId(), fieldCalculation.getDateField2().getId());
                                break;

                            case "custom-charts-custom-calculation":
                                // The operation's toString sits between the two operand ids, so
                                // "f" with field1 "a", operation OP and field2 "b" gives
                                // "f-a-OP-b".
                                fieldId = String.format("%s-%s-%s-%s", fieldId, fieldCalculation.getField1().getId(), fieldCalculation.getOperation().toString(), fieldCalculation.getField2().getId());
                                break;

                            case "custom-charts-custom-progress":
                                fieldId = String.format("%s-%s-%s", fieldId, fieldCalculation.getField1().getId(), fieldCalculation.getField2().getId());
                                break;

                            case "custom-charts-time-to-resolution":
                                // BooleanUtils.isTrue treats a null flag as false, so "f" becomes
                                // "f-with-unresolved" only when the flag is exactly TRUE and stays
                                // "f" otherwise.
                                fieldId = String.format("%s%s", fieldId, BooleanUtils.isTrue(fieldCalculation.getIncludeUnresolved()) ? "-with-unresolved" : "");
                                break;

                            default: {
                                // Any other calculation gets the selected SLA id appended when one
                                // is set, for example "f-42"; without an SLA the base id is kept.
                                if (nonNull(fieldCalculation.getSelectedSla())) {
                                    fieldId = String.format("%s-%s", fieldId, fieldCalculation.getSelectedSla().getId());
                                }
                                break;
                            }
                        }
                    }
                    issueFields.put(fieldId, aggregatedFieldValue);
                }
            });
            if (!issueFields.isEmpty()) {
                segmentIssue.setFields(issueFields);
            }
        }

        return segmentIssue;
    }

    /**
     * Reads one field's raw value from the issue and turns a few known shapes into plain values.
     * Project maps give their key, feedback maps their rating and account maps their id. A worklog
     * map whose embedded page is incomplete becomes one or more fetch URLs. Datetime strings
     * become epoch milliseconds, and feedback strings from server hosts become ratings. Every
     * other value, maps included, is returned unchanged.
     */
    @SuppressWarnings("unchecked")
    private Object getAggregatedFieldValue(final Issue         issue,
                                           final Field         field,
                                           final String        userId,
                                           final DateRange     worklogDateDateRange,
                                           final CurrentDateTime currentTime,
                                           final DayOfWeek     weekStartDay,
                                           final Boolean       useWorklogTimeZoneDates) {

        final String fieldId = field.getId();
        final FieldSchema schema = field.getSchema();

        // The same id is passed for both lookup arguments, since this path has no separate request
        // id.
        final Object fieldValue = IssueFieldsValueHelper.getFieldValue(issue, fieldId, fieldId);
        if (isNull(fieldValue)) {
            return null;
        }

        // Map values are only rewritten for the cases below; an unmatched map falls through to the
        // final return as it is.
        if (fieldValue instanceof Map) {
            final Map<String, Object> mapFieldValue = (Map<String, Object>) fieldValue;

            if ("project".equals(fieldId)) {
                return mapFieldValue.get("key");
            }

            if (nonNull(schema) && nonNull(schema.getCustom())) {
                if (schema.getCustom().equals("com.atlassian.servicedesk:sd-request-feedback")) {
                    return mapFieldValue.get("rating");
                }

                // Matched by suffix, so any custom type key ending in that string returns the
                // map's "id" entry.
                if (schema.getCustom().endsWith(":io.tempo.jira__account")) {
                    return mapFieldValue.get("id");
                }
            }

            // Only a WorklogField named "worklog" gets this treatment. Both "total" and
            // "maxResults" are unboxed, so each must be present as an Integer.
            if ("worklog".equals(fieldId) && field instanceof WorklogField) {
                final int total = (Integer) mapFieldValue.get("total"); //NON-NLS
                final int maxResults = (Integer) mapFieldValue.get("maxResults"); //NON-NLS
                // When total exceeds maxResults the issue payload holds only part of the worklogs,
                // for example 25 against 20, so a URL for fetching them replaces the value.
                // Otherwise the embedded map itself is returned.
                if (total > maxResults) {
                    final boolean isEditor = contextParameterService.isEditor();
                    final WorklogField worklogField = (WorklogField) field;
                    // In the editor context, or when the field has no aggregations, the URL is
                    // built with open bounds.
                    if (nonNull(worklogField.getAggregations()) && !isEditor) {
                        if (nonNull(worklogDateDateRange)) {
                            // With a worklog date range, one URL is built from its boundaries,
                            // widened by one on each side. A pair (1000, 2000) is sent as 999 and
                            // 2001, and a null side stays null, meaning no bound.
                            final Pair<Long, Long> boundaries = paramsHelper.getJiraWorklogBoundaries(worklogDateDateRange, currentTime, weekStartDay, useWorklogTimeZoneDates);
                            return externalDataService.createGetWorklogsFieldUrl(issue.getKey(),
                                                                                 isNull(boundaries.getLeft()) ? null : boundaries.getLeft() - 1,
                                                                                 isNull(boundaries.getRight()) ? null : boundaries.getRight() + 1,
                                                                                 userId);
                        } else {
                            // Without a range, each aggregation's meta yields its own boundary
                            // pair. RangeUtils.mergeBoundaries combines the pairs, and the result
                            // is a List with one URL per merged pair, widened by one like the
                            // single-range case.
                            final List<Pair<Long, Long>> boundariesList = worklogField.getAggregations().stream().map(aggregation -> paramsHelper.getJiraWorklogBoundaries(aggregation.getMeta(), currentTime, weekStartDay, useWorklogTimeZoneDates)).collect(Collectors.toList());
                            return RangeUtils.mergeBoundaries(boundariesList).stream().map(boundary -> externalDataService.createGetWorklogsFieldUrl(issue.getKey(),
                                                                                                                                                    isNull(boundary.getLeft()) ? null : boundary.getLeft() - 1,
                                                                                                                                                    isNull(boundary.getRight()) ? null : boundary.getRight() + 1,
                                                                                                                                                    userId)).collect(Collectors.toList());
                        }
                    } else {
                        return externalDataService.createGetWorklogsFieldUrl(issue.getKey(), null, null, userId);
                    }
                }
            }
        }

        if (fieldValue instanceof String) {
            if (nonNull(schema)) {
                // Datetime strings are parsed with IssuesDatesHelper and stored as epoch
                // milliseconds, so callers get a number rather than text.
                if ("datetime".equals(schema.getType())) {
                    final ZonedDateTime zonedDateTime = IssuesDatesHelper.parseDateTime((String) fieldValue);
                    return zonedDateTime.toInstant().toEpochMilli();
                }
                if (nonNull(schema.getCustom()) && schema.getCustom().equals("com.atlassian.servicedesk:sd-request-feedback")) {
                    // On feedback custom fields a string value is mapped to a rating between "1"
                    // and "5", or null when it matches none of the known values.
                    return mapFeedbackServerValue((String) fieldValue);
                }
            }
        }

        return fieldValue;
    }

    /**
     * Reports one chart-by value of an issue to the segments processor. The result is true when
     * nothing was reported, so the caller may skip the issue. List elements each get their own
     * addFieldValue (or object, version or sprint) call. Maps, strings, numbers, empty lists and
     * absent values fill value, displayName, info and the icon URLs, then make one call at the
     * end. That call uses requestHelper.getChartByIdUnique instead of the plain chart-by id.
     */
    @SuppressWarnings({ "unchecked", "JavadocReference" })
    private boolean extractFieldValues(final String issueKey,
                                       final String chartById,
                                       final FieldSchema schema,
                                       final SegmentsForFieldProcessor segmentsForFieldProcessor,
                                       final FieldRepresentation fieldRepresentation,
                                       final SegmentMeta segmentMeta,
                                       final String userId,
                                       final ExternalDataCache externalDataCache,
                                       final CurrentDateTime currentDateTime) {

        String value = null;
        String displayName = null;
        String info = null;
        String iconUrl = null;
        // Computed once for all branches; it is non-null only on a Confluence server host for the
        // custom-type prefix checked in createElementsConnectExternalDataUrl.
        String externalDataUrl = createElementsConnectExternalDataUrl(schema, issueKey, chartById, externalDataCache, userId);
        String externalIconUrl = null;

        // An AtomicBoolean lets the lambdas below clear the flag; it starts true and any reported
        // value sets it false.
        AtomicBoolean skip = new AtomicBoolean(true);

        if (!fieldRepresentation.isPresent()) {
            // An absent value gets a label such as "Unassigned" or "None". For ids whose default
            // is null, such as "status", nothing is reported and the method returns true.
            displayName = getDefaultDisplayName(chartById);
        } else if (fieldRepresentation.isList()) {
            if (CollectionUtils.isEmpty((Collection<?>) fieldRepresentation.get())) {
                // An empty list is reported once with display "None" and a null value, through the
                // final call below.
                displayName = "None";
            } else {
                if (fieldRepresentation.isStringList()) {
                    ((List<String>) fieldRepresentation.get()).stream().forEach(v -> {
                        // For the multiple database-picker custom type, a blank string keeps its
                        // blank value but is labelled "None". Any other string is both value and
                        // label.
                        if (StringUtils.isBlank(v) && schema.getCustom() != null && "com.onresolve.jira.groovy.groovyrunner:multiple-database-picker-cf".equals(schema.getCustom())) {
                            segmentsForFieldProcessor.addFieldValue(chartById, fieldRepresentation, v, "None", null, null, externalDataUrl, null);
                        } else {
                            segmentsForFieldProcessor.addFieldValue(chartById, fieldRepresentation, v, v, null, null, externalDataUrl, null);
                        }
                    });
                    // The list was checked non-empty above, so at least one value has been
                    // reported here.
                    skip.set(false);
                } else if (fieldRepresentation.isObjectList()) {
                    List<Map<String, Object>> field = (List<Map<String, Object>>) fieldRepresentation.get();
                    if (CollectionUtils.isEmpty(field)) {
                        displayName = "None";
                    } else {
                        if (nonNull(schema) && "com.xpandit.plugins.xray:requirement-group-test-status-custom-field".equals(schema.getCustom())) {
                            // For the requirement test-status group type, only the first element's
                            // "status" is used, as both value and label.
                            value = (String) field.get(0).get("status");
                            displayName = value;
                        } else if (nonNull(schema) && "com.sourcesense.jira.plugin.cascadingselect:multi-level-cascading-select".equals(schema.getCustom())) {
                            Map<String, LabelValue> mlcsFieldValue = MultiLevelCascadingSelectUtils.parseMLCSValue(field);
                            // When cascade grouping is on, only the top level of the parsed
                            // multi-level value is shown. In both cases the label doubles as the
                            // value, so grouped issues share one segment.
                            if (Boolean.TRUE.equals(segmentMeta.isGroupCascadeFields())) {
                                Map<String, LabelValue> groupedField = MultiLevelCascadingSelectUtils.getTopLevel(mlcsFieldValue);
                                displayName = MultiLevelCascadingSelectUtils.mlcsToDisplayName(groupedField);
                            } else {
                                displayName = MultiLevelCascadingSelectUtils.mlcsToDisplayName(mlcsFieldValue);
                            }
                            value = displayName;
                        } else {
                            field.stream().forEach(v -> {
                                String fieldValue;
                                String fieldName;
                                // The element's "emailAddress" is the default info text; the
                                // user-multi branch below replaces it with the nested one.
                                String fieldInfo = (String) v.get("emailAddress");
                                String fieldExternalDataUrl = externalDataUrl;
                                if (nonNull(schema) && "com.deiser.jira.profields:profields.customfield.type.user.multi".equals(schema.getCustom())) {
                                    // The user-multi custom type nests the user under "value". The
                                    // label falls back from "displayName" to the lowercase key
                                    // "displayname" when the first is missing.
                                    Map<String, Object> object = (Map<String, Object>) v.get("value");
                                    fieldValue = (String) object.get("username");
                                    fieldName = (String) object.get("displayName");
                                    if (isNull(fieldName)) {
                                        fieldName = (String) object.get("displayname");
                                    }
                                    fieldInfo = (String) object.get("emailAddress");
                                } else if (nonNull(schema) && ("com.deiser.jira.profields:profields.customfield.type.project.multi".equals(schema.getCustom()) || "com.deiser.jira.profields:profields.customfield.type.group.multi".equals(schema.getCustom()))) {
                                    Map<String, Object> object = (Map<String, Object>) v.get("value");
                                    // For the project-multi and group-multi custom types the
                                    // nested "name" serves as both value and label.
                                    fieldValue = (String) object.get("name");
                                    fieldName = (String) object.get("name");
                                } else if (nonNull(schema) && "com.deiser.jira.profields:profields.customfield.type.list.multi".equals(schema.getCustom())) {
                                    Map<String, Object> object = (Map<String, Object>) v.get("value");
                                    // The list-multi custom type keeps the option key in "value"
                                    // and the shown text in "text".
                                    fieldValue = (String) object.get("value");
                                    fieldName = (String) object.get("text");
                                } else if (nonNull(schema) && "user".equals(schema.getItems())) {
                                    // Users identified by "name" use it for value and label; when
                                    // it is missing, "accountId" is used instead.
                                    fieldValue = fieldName = (String) v.get("name");
                                    if (isNull(fieldValue)) {
                                        fieldValue = fieldName = (String) v.get("accountId");
                                    }
                                } else {
                                    if (nonNull(schema) && "com.atlassian.jira.plugins.cmdb:cmdb-object-cftype".equals(schema.getCustom())) {
                                        // Each CMDB object is keyed by its objectId. Its URL and
                                        // signed object come from the cache, and its workspace URL
                                        // is registered there too. The value goes through
                                        // addInsightObjectFieldValue, and the return skips the
                                        // shared addFieldValue call at the end of this lambda.
                                        final String workspaceId = (String) v.get("workspaceId");
                                        final String objectId = (String) v.get("objectId");
                                        fieldValue = fieldName = objectId;
                                        fieldExternalDataUrl = externalDataCache.getInsightFieldUrl(workspaceId, objectId, userId);
                                        externalDataCache.addInsightFieldWorkspaceUrl(workspaceId, userId);
                                        final SignedInsightObject signedInsightObject = externalDataCache.getInsightFieldObject(workspaceId, objectId, userId);
                                        segmentsForFieldProcessor.addInsightObjectFieldValue(chartById, fieldRepresentation, fieldValue, fieldName, fieldExternalDataUrl, signedInsightObject);
                                        skip.set(false);
                                        return;
                                    } else if (versionOptionsHelper.isVersions(chartById)) {
                                        boolean released = BooleanUtils.isTrue((Boolean) v.get("released"));
                                        boolean archived = BooleanUtils.isTrue((Boolean) v.get("archived"));
                                        // A version hidden by the version options is dropped by
                                        // returning early, without clearing the skip flag.
                                        if (versionOptionsHelper.isFilteredByVersionOptions(segmentMeta, released, archived)) {
                                            return;
                                        }
                                        fieldValue = fieldName = (String) v.get("name"); //NON-NLS
                                        final String releaseDate;
                                        final Object releaseDateObj = v.get("releaseDate"); //NON-NLS
                                        // A numeric release date is read as epoch milliseconds and
                                        // shown as local date-time in the request's zone. For
                                        // example, 0 in zone UTC becomes "1970-01-01T00:00:00". A
                                        // String release date is passed through unchanged.
                                        if (releaseDateObj instanceof Long) {
                                            final Instant instant = Instant.ofEpochMilli((Long) releaseDateObj);
                                            LocalDateTime localDateTime = instant.atZone(IssuesDatesHelper.getZoneId(currentDateTime.getZoneInfo())).toLocalDateTime();
                                            releaseDate = localDateTime.format(DateTimeFormatter.ISO_DATE_TIME);
                                        } else {
                                            releaseDate = (String) releaseDateObj;
                                        }
                                        segmentsForFieldProcessor.addVersionFieldValue(chartById, fieldRepresentation, fieldValue, fieldName, releaseDate);
                                        skip.set(false);
                                        return;
                                    } else if (nonNull(schema) && "com.pyxis.greenhopper.jira:gh-sprint".equals(schema.getCustom())) {
                                        // Sprint filtering applies only when the segment meta has
                                        // sprint options.
                                        if (nonNull(segmentMeta) && nonNull(segmentMeta.getSprintOptions())) {
                                            final String state = (String) v.get("state");
                                            final SprintOptionsParams sprintOptions = segmentMeta.getSprintOptions();
                                            SprintStatus sprintStatus = null;
                                            // States map as active to OPEN, future to FUTURE and
                                            // closed to CLOSED. A missing or other state leaves
                                            // the status null, and the sprint is then kept only if
                                            // the allowed statuses contain null.
                                            if (nonNull(state)) {
                                                switch (state) {
                                                    case "active":
                                                        sprintStatus = SprintStatus.OPEN;
                                                        break;

                                                    case "future":
                                                        sprintStatus = SprintStatus.FUTURE;
                                                        break;

                                                    case "closed":
                                                        sprintStatus = SprintStatus.CLOSED;
                                                        break;
                                                }
                                            }
                                            // Example: state "closed" with allowed statuses {OPEN}
                                            // drops the sprint without clearing the skip flag.
                                            if (!sprintOptions.getSprintStatuses().contains(sprintStatus)) {
                                                return;
                                            }
                                            fieldName = (String) v.get("name"); //NON-NLS
                                        } else {
                                            fieldName = (String) v.get("name"); //NON-NLS
                                        }
                                        // String.valueOf accepts a numeric or string id alike; a
                                        // missing id becomes the text "null".
                                        String sprintId = String.valueOf(v.get("id"));
                                        segmentsForFieldProcessor.addSprintFieldValue(chartById, fieldRepresentation, sprintId, fieldName, (String) v.get("startDate"), (String) v.get("endDate"), (String) v.get("completeDate")); //NON-NLS
                                        skip.set(false);
                                        return;
                                    } else {
                                        // Generic objects take the first present of "value", "key"
                                        // and "name", in that order, for both value and label.
                                        fieldValue = fieldName = (String) v.get("value");
                                        if (isNull(fieldValue)) {
                                            fieldValue = fieldName = (String) v.get("key");
                                            if (isNull(fieldValue)) {
                                                fieldValue = fieldName = (String) v.get("name");
                                            }
                                        }
                                    }
                                }
                                // An element that has a "displayName" key uses it as the label,
                                // even when the entry is null. Otherwise the label chosen above is
                                // used.
                                segmentsForFieldProcessor.addFieldValue(chartById, fieldRepresentation, fieldValue, v.containsKey("displayName") ? (String) v.get("displayName") : fieldName, fieldInfo, null, fieldExternalDataUrl, null);
                                skip.set(false);
                            });
                        }
                    }
                } else if (fieldRepresentation.isNumberList()) {
                    ((List<? extends Number>) fieldRepresentation.get()).stream().forEach(v -> {
                        // Numbers are reported through toString, so 3.0 becomes "3.0" and 3
                        // becomes "3".
                        String stringValue = toStringValue(v);
                        segmentsForFieldProcessor.addFieldValue(chartById, fieldRepresentation, stringValue, stringValue, null, null, externalDataUrl, null);
                    });
                    skip.set(false);
                }
            }
        } else if (fieldRepresentation.isMap()) {
            final Map<String, Object> field = (Map<String, Object>) fieldRepresentation.get();
            // Map values are resolved by extractMapField, which picks the value, label and info
            // from the chart-by id and the schema.
            FieldOption fieldOption = extractMapField(chartById, schema, field, segmentMeta);

            value = fieldOption.getValue();
            displayName = fieldOption.getDisplayName();
            info = fieldOption.getInfo();
            // Issue types and priorities carry an icon. The cached external icon URL is looked up
            // on every host except a server-hosted Jira product, which keeps only the raw iconUrl.
            if (nonNull(schema) && ("issuetype".equals(schema.getSystem()) || "priority".equals(schema.getSystem()))) {
                if (field.containsKey("iconUrl")) {
                    iconUrl = (String) field.get("iconUrl");
                    if (serverTypeService.getServerType() != ServerType.SERVER || serverTypeService.getProductType() != AtlassianProduct.JIRA) {
                        externalIconUrl = externalDataCache.getIconUrl(iconUrl, userId);
                    }
                }
            }
        } else if (fieldRepresentation.isString()) {
            value = (String) fieldRepresentation.get();
            displayName = value;

            if (nonNull(schema)) {
                // Matched by suffix. The string is parsed as a multi-level value and its label,
                // grouped to the top level when cascade grouping is on, replaces the value.
                if (nonNull(schema.getCustom()) && schema.getCustom().endsWith("mlcs-cloud-admin-panel")) {
                    Map<String, LabelValue> mlcsFieldValue = MultiLevelCascadingSelectUtils.parseMLCSValue(value);
                    if (Boolean.TRUE.equals(segmentMeta.isGroupCascadeFields())) {
                        Map<String, LabelValue> groupedField = MultiLevelCascadingSelectUtils.getTopLevel(mlcsFieldValue);
                        displayName = MultiLevelCascadingSelectUtils.mlcsToDisplayName(groupedField);
                    } else {
                        displayName = MultiLevelCascadingSelectUtils.mlcsToDisplayName(mlcsFieldValue);
                    }
                    value = displayName;
                }

                if ("com.projectbalm.riskregister.riskregister-jira:exposure-cf-type".equals(schema.getCustom())) {
                    // A value the pattern does not match becomes an empty string for both value
                    // and label.
                    final Matcher matcher = RISK_PATTERN.matcher(value);
                    if (matcher.matches()) {
                        value = (matcher.groupCount() > 0) ? matcher.group(1) : "";
                    } else {
                        value = "";
                    }
                    displayName = value;
                }

                // The checks below run one after another on the same value. Each date form is
                // parsed by IssuesDatesHelper, then getDateFieldOption turns it into the value and
                // label for this segment meta.
                if ("datetime".equals(schema.getType())) {
                    final FieldOption dateFieldOption = IssuesDatesHelper.getDateFieldOption(IssuesDatesHelper.parseDateTime(value), segmentMeta);
                    value = dateFieldOption.getValue();
                    displayName = dateFieldOption.getDisplayName();
                }

                if ("com.fca.jira.plugins.workflowToolbox.workflow-toolbox:calculated-date-time-field".equals(schema.getCustom())) {
                    // Calculated date-time fields have their own parser; the full parsed result is
                    // passed on here.
                    final FieldOption result = IssuesDatesHelper.getDateFieldOption(IssuesDatesHelper.parseCalculatedDate(value), segmentMeta);
                    value = result.getValue();
                    displayName = result.getDisplayName();
                }

                if ("date".equals(schema.getType())) {
                    final FieldOption result = IssuesDatesHelper.getDateFieldOption(IssuesDatesHelper.parseDate(value), segmentMeta);
                    value = result.getValue();
                    displayName = result.getDisplayName();
                }

                if (ServerType.SERVER.equals(serverTypeService.getServerType()) && "com.pyxis.greenhopper.jira:gh-epic-link".equals(schema.getCustom())) {
                    // On server hosts an epic-link value is an epic key; the label becomes the
                    // cached epic name, or stays the key when the cache has no epic.
                    final Epic epic = externalDataCache.getEpic(value, userId);
                    displayName = nonNull(epic) ? epic.getName() : value;
                }

                if (ServerType.SERVER.equals(serverTypeService.getServerType()) && "com.atlassian.servicedesk:sd-request-feedback".equals(schema.getCustom())) {
                    // Only the label is mapped to a rating here; the value keeps the raw string,
                    // so server feedback segments are keyed by the raw text.
                    displayName = mapFeedbackServerValue(value);
                }

                // On server hosts an empty single database-picker value is labelled "None" rather
                // than shown as an empty string.
                if (ServerType.SERVER.equals(serverTypeService.getServerType()) && StringUtils.isEmpty(value) && "com.onresolve.jira.groovy.groovyrunner:single-database-picker-cf".equals(schema.getCustom())) {
                    displayName = "None";
                }
            }
        } else if (fieldRepresentation.isNumber()) {
            value = fieldRepresentation.get().toString();
            displayName = value;
        }

        // A null label means nothing is reported; this covers absent values whose default label is
        // null.
        if (displayName != null) {
            segmentsForFieldProcessor.addFieldValue(
                    requestHelper.getChartByIdUnique(segmentMeta, chartById, schema),
                    fieldRepresentation,
                    value,
                    displayName,
                    info,
                    iconUrl,
                    externalDataUrl,
                    externalIconUrl
            );
            skip.set(false);
        }

        return skip.get();
    }

    private String toStringValue(final Object value) {
        return isNull(value) ? null : value.toString();
    }

    /**
     * Label for a chart-by whose value is absent. Ids that return null, such as "status" and
     * "project", report nothing for a missing value. Any id not listed, for example "labels", gets
     * "None".
     */
    private String getDefaultDisplayName(final String chartById) {
        switch (chartById) {
            case "resolution":
                return "Unresolved";

            case "assignee":
                return "Unassigned";

            case "priority":
                return "Unknown";

            case "status":
            case "statusCategory":
            case "issuetype":
            case "creator":
            case "reporter":
            case "project":
                return null;

            default:
                return "None";
        }
    }

    /**
     * Picks value, label and info from one map value and returns them as a FieldOption. Chart-by
     * ids for system fields are tried first, then the custom type, then the schema type. When
     * nothing matched, a generic fallback reads the usual map keys. The processed flag keeps each
     * later stage from overwriting an earlier match.
     */
    @SuppressWarnings({ "rawtypes", "JavadocReference" })
    private FieldOption extractMapField(final String chartById, final FieldSchema schema, final Map field, final SegmentMeta segmentMeta) {

        String value = null;
        String displayName = null;
        String info = null;
        boolean processed = false;

        switch (chartById) {
            case "status":
            case "resolution":
            case "priority":
            case "issuetype":
            case "project":
                value = (String) field.get("name");
                displayName = value;
                processed = true;
                break;

            case "statusCategory":
            case "category":
                // Status-category names go through mapStatusCategoryName, so "New" becomes "To Do"
                // and "Complete" becomes "Done".
                value = mapStatusCategoryName((String) field.get("name")); //NON-NLS
                displayName = value;
                processed = true;
                break;

            case "creator":
            case "assignee":
            case "reporter":
                // Users keep "name" as the value when present and fall back to "accountId". The
                // label is always "displayName" and the info is always "emailAddress".
                value = (String) field.get("name");
                if (nonNull(value)) {
                    displayName = (String) field.get("displayName");
                } else {
                    value = (String) field.get("accountId");
                    displayName = (String) field.get("displayName");
                }
                info = (String) field.get("emailAddress");
                processed = true;
                break;

            case "parent":
                // Parent values need a nested "fields" map; the key is the value and its "summary"
                // is the label.
                value = (String) field.get("key");
                displayName = (String) ((Map) field.get("fields")).get("summary");
                processed = true;
                break;
        }

        // Custom and schema-type rules only run for chart-by ids not handled above, and only with
        // a schema.
        if (!processed && nonNull(schema)) {
            if (nonNull(schema.getCustom())) {
                switch (schema.getCustom()) {
                    case "com.atlassian.servicedesk:sd-request-feedback": {
                        final Number numberValue = (Number) field.get("rating"); //NON-NLS
                        // A missing rating leaves both value and label null, yet the map counts as
                        // processed, so the generic fallback is not tried.
                        value = numberValue != null ? numberValue.toString() : null;
                        displayName = value;
                        processed = true;
                        break;
                    }
                    case "com.atlassian.jira.plugin.system.customfieldtypes:atlassian-team":
                        // The team's "id" and "name" are read through toString, so both entries
                        // must be present.
                        value = field.get("id").toString(); //NON-NLS
                        displayName = field.get("name").toString(); //NON-NLS
                        processed = true;
                        break;
                    case "com.deiser.jira.profields:profields.customfield.type.status":
                    case "com.deiser.jira.profields:profields.customfield.type.priority":
                        // The status and priority custom types show the nested "text" entry.
                        value = (String) ((Map) field.get("value")).get("text");
                        displayName = value;
                        processed = true;
                        break;
                    case "com.deiser.jira.profields:profields.customfield.type.user": {
                        Map<String, Object> fieldValue = (Map<String, Object>) field.get("value");
                        // Same layout as the user-multi elements: the nested username is the value
                        // and the label falls back to "displayname".
                        value = (String) fieldValue.get("username");
                        displayName = (String) fieldValue.get("displayName");
                        if (isNull(displayName)) {
                            displayName = (String) fieldValue.get("displayname");
                        }
                        info = (String) fieldValue.get("emailAddress");
                        processed = true;
                        break;
                    }
                    case "com.deiser.jira.profields:profields.customfield.type.project":
                    case "com.deiser.jira.profields:profields.customfield.type.group": {
                        Map<String, Object> fieldValue = (Map<String, Object>) field.get("value");
                        value = (String) fieldValue.get("name");
                        displayName = value;
                        processed = true;
                        break;
                    }
                    case "com.deiser.jira.profields:profields.customfield.type.list": {
                        Map<String, Object> fieldValue = (Map<String, Object>) field.get("value");
                        value = (String) fieldValue.get("value");
                        displayName = (String) fieldValue.get("text");
                        processed = true;
                        break;
                    }
                    case "com.deiser.jira.profields:profields.customfield.type.number": {
                        // Formats with the default locale, at most three fraction digits and
                        // half-up rounding; in an English locale 1234.56789 becomes "1,234.568".
                        NumberFormat nf = NumberFormat.getNumberInstance();
                        nf.setMaximumFractionDigits(3);
                        nf.setRoundingMode(RoundingMode.HALF_UP);
                        value = nf.format(field.get("value"));
                        displayName = value;
                        processed = true;
                        break;
                    }
                    case "com.deiser.jira.profields:profields.customfield.type.duration":
                        // For durations the raw value is the segment key and the "formatted" text
                        // is shown.
                        value = String.valueOf(field.get("value"));
                        displayName = (String) field.get("formatted");
                        processed = true;
                        break;
                    case "com.deiser.jira.profields:profields.customfield.type.date": {
                        final FieldOption result = IssuesDatesHelper.getDateFieldOption(IssuesDatesHelper.parseDate((String) field.get("value")), segmentMeta);
                        value = result.getValue();
                        displayName = result.getDisplayName();
                        processed = true;
                        break;
                    }
                    case "com.fca.jira.plugins.workflowToolbox.workflow-toolbox:calculated-date-time-field": {
                        // Unlike the string form, the map form cuts the parsed date-time down to a
                        // LocalDate before bucketing.
                        final FieldOption result = IssuesDatesHelper.getDateFieldOption(IssuesDatesHelper.parseCalculatedDate((String) field.get("value")).toLocalDate(), segmentMeta);
                        value = result.getValue();
                        displayName = result.getDisplayName();
                        processed = true;
                        break;
                    }
                    case "com.atlassian.teams:rm-teams-custom-field-team":
                        // On cloud the team id is a string and the label is "title"; on other
                        // hosts the id is read through toString and the label is "name".
                        if (ServerType.CLOUD.equals(serverTypeService.getServerType())) {
                            value = (String) field.get("id"); //NON-NLS
                            displayName = (String) field.get("title"); //NON-NLS
                        } else {
                            value = field.get("id").toString(); //NON-NLS
                            displayName = (String) field.get("name"); //NON-NLS
                        }
                        processed = true;
                        break;
                    case "com.xpandit.plugins.xray:test-run-status-custom-field":
                        // The latest-final option from the segment meta is passed to XRayUtils,
                        // which reduces the map to a status name.
                        value = XRayUtils.getTestRunStatus(field, segmentMeta.isXrayLatestFinal());
                        displayName = value;
                        processed = true;
                        break;
                    case "ari:cloud:ecosystem::extension/f39c7d33-f4ad-4eb8-aaca-30b323be0a40/8296ce54-b019-4132-8af8-d7ed8495921c/static/multilevel-cascading-custom-field-type": {
                        // For this extension field type the map's "values" entry already holds the
                        // text, used as both value and label.
                        value = (String) field.get("values");
                        displayName = value;
                        processed = true;
                        break;
                    }
                }
            }

            if (!processed && nonNull(schema.getType())) {
                switch (schema.getType()) {
                    case "sd-customerrequesttype": {
                        // A request-type map without a nested "requestType" leaves value and label
                        // null but still counts as processed.
                        Map<String, String> requestTypeValue = (Map<String, String>) field.get("requestType");
                        if (nonNull(requestTypeValue)) {
                            value = requestTypeValue.get("name");
                            displayName = value;
                        }
                        processed = true;
                        break;
                    }

                    case "user":
                        value = (String) field.get("name");
                        if (isNull(value)) {
                            value = (String) field.get("accountId");
                        }
                        displayName = (String) field.get("displayName");
                        info = (String) field.get("emailAddress");
                        processed = true;
                        break;

                    case "option-with-child": {
                        final Map<String, Object> child = (Map<String, Object>) field.get("child");
                        // With a child and grouping off, the label joins parent and child, so "A"
                        // with child "B" gives "A - B". Grouping on, or no child, keeps only "A".
                        if (nonNull(child) && !Boolean.TRUE.equals(segmentMeta.isGroupCascadeFields())) {
                            value = field.get("value") + " - " + child.get("value"); //NON-NLS
                            displayName = field.get("value") + " - " + child.get("value"); //NON-NLS
                        } else {
                            value = (String) field.get("value"); //NON-NLS
                            displayName = (String) field.get("value"); //NON-NLS
                        }
                        processed = true;
                        break;
                    }
                }
            }
        }

        //default
        if (!processed) {
            // The fallback takes the value from the first present of "value", "key" and "name".
            // The label then prefers "displayName" over "name", so {"key":"K","name":"N"} gives
            // value "K" and label "N".
            if (field.containsKey("value")) {
                value = (String) field.get("value");
                displayName = value;
            } else if (field.containsKey("key")) {
                value = (String) field.get("key");
                displayName = value;
            } else if (field.containsKey("name")) {
                value = (String) field.get("name");
                displayName = value;
            }

            if (field.containsKey("emailAddress")) {
                info = (String) field.get("emailAddress");
            }

            if (field.containsKey("displayName")) {
                displayName = (String) field.get("displayName");
            } else if (field.containsKey("name")) {
                displayName = (String) field.get("name");
            }
        }

        final FieldOption fieldOption = new FieldOption();
        fieldOption.setDisplayName(displayName);
        fieldOption.setInfo(info);
        fieldOption.setValue(value);

        return fieldOption;
    }

    /**
     * Builds the per-issue record for list views. For every chart-by id of every segment field it
     * reads the value using the matching request id. The value is transformed by schema and stored
     * under the chart-by id, and null results are left out. Server epic links and request-channel
     * properties get extra handling. setFields is only called when the map is non-empty.
     */
    public IssueWithId createIssue(final Issue issue, final List<SegmentField> fields, final String userId, final ExternalDataCache externalDataCache) {

        Map<String, Object> issueFields = new HashMap<>();

        if (nonNull(fields)) {
            fields.forEach(field -> {
                // The two iterators advance together and the loop runs once per request id, so
                // each field needs at least as many chart-by ids as request ids.
                Iterator<String> chartByIdsIterator = field.getChartByIds().iterator();
                Iterator<String> requestChartByIdsIterator = requestHelper.getRequestChartByIds(field).iterator();

                while (requestChartByIdsIterator.hasNext()) {
                    String chartById = chartByIdsIterator.next();
                    String requestChartById = requestChartByIdsIterator.next();
                    Object fieldValue = IssueFieldsValueHelper.getFieldValue(issue, requestChartById, chartById);

                    Object transformedFieldValue = transformFieldValueBySchema(field.getSchema(), fieldValue, requestChartById, issue, userId, externalDataCache);
                    if (nonNull(transformedFieldValue)) {
                        issueFields.put(chartById, transformedFieldValue);
                    }
                    // On server hosts an epic link's raw key is replaced by the cached Epic object
                    // when one is found; otherwise the transformed value stays.
                    if (nonNull(fieldValue) && ServerType.SERVER.equals(serverTypeService.getServerType()) && nonNull(field.getSchema()) && "com.pyxis.greenhopper.jira:gh-epic-link".equals(field.getSchema().getCustom())) {
                        Epic epic = externalDataCache.getEpic(fieldValue, userId);
                        if (nonNull(epic)) {
                            issueFields.put(chartById, epic);
                        }
                    }
                    // The request channel comes from the issue's properties rather than its fields
                    // and is always stored under the fixed key "request.channel.type".
                    if (nonNull(field.getSchema()) && "request.channel.type".equals(field.getSchema().getType()) && issue.getProperties() != null && issue.getProperties().get("request.channel.type") != null) {
                        issueFields.put("request.channel.type", issue.getProperties().get("request.channel.type"));
                    }
                }
            });
        }

        IssueWithId listIssue = new IssueWithId();
        listIssue.setId(issue.getId());
        listIssue.setKey(issue.getKey());
        if (!issueFields.isEmpty()) {
            listIssue.setFields(issueFields);
        }

        return listIssue;
    }

    /**
     * Adapts a raw list-view value to its schema, often by adding entries to the value's own maps.
     * Icons, CMDB objects and versions get cached URLs; multi-level values become display text.
     * Server feedback strings become ratings and server sprint strings become maps. Without a
     * schema the value is returned as it is, and a null value stays null.
     */
    @SuppressWarnings("unchecked")
    private Object transformFieldValueBySchema(final FieldSchema fieldSchema, final Object fieldValue, final String requestChartById, final Issue issue, final String userId, final ExternalDataCache externalDataCache) {

        if (isNull(fieldSchema)) {
            return fieldValue;
        }

        if (isNull(fieldValue)) {
            return null;
        }

        if (("issuetype".equals(fieldSchema.getSystem()) || "priority".equals(fieldSchema.getSystem()))
                && fieldValue instanceof Map) {
            Map<String, Object> fieldValueMap = (Map<String, Object>) fieldValue;
            // The empty string means no URL, so "externalIconUrl" is only added when a lookup
            // returned a non-empty URL.
            String externalIconUrl = "";
            if (fieldValueMap.containsKey("iconUrl")) {
                String iconUrl = (String) fieldValueMap.get("iconUrl");
                // As in extractFieldValues, a server-hosted Jira product skips the icon cache.
                if (serverTypeService.getServerType() != ServerType.SERVER || serverTypeService.getProductType() != AtlassianProduct.JIRA) {
                    externalIconUrl = externalDataCache.getIconUrl(iconUrl, userId);
                }
            }
            if (StringUtils.isNotEmpty(externalIconUrl)) {
                fieldValueMap.put("externalIconUrl", externalIconUrl);
            }
        }

        if (ServerType.CLOUD == serverTypeService.getServerType()
                && fieldSchema.getCustom() != null && "com.atlassian.jira.plugins.cmdb:cmdb-object-cftype".equals(fieldSchema.getCustom())) {
            // On cloud, each object in a CMDB list gets its workspace URL registered, plus its
            // signature and external data URL. A single object map gets only the URL.
            if (fieldValue instanceof List) {
                final List<Map<String, Object>> fieldValueMapList = (List<Map<String, Object>>) fieldValue;
                fieldValueMapList.forEach(insightObject -> {
                    final String workspaceId = (String) insightObject.get("workspaceId"); //NON-NLS
                    final String objectId = (String) insightObject.get("objectId"); //NON-NLS
                    externalDataCache.addInsightFieldWorkspaceUrl(workspaceId, userId);
                    addInsightFieldObjectSignature(workspaceId, objectId, insightObject, externalDataCache, userId);
                    addInsightFieldExternalDataUrl(workspaceId, objectId, insightObject, externalDataCache, userId);
                });
                return fieldValueMapList;
            } else {
                final Map<String, Object> fieldValueMap = (Map<String, Object>) fieldValue;
                final String workspaceId = (String) fieldValueMap.get("workspaceId"); //NON-NLS
                final String objectId = (String) fieldValueMap.get("objectId"); //NON-NLS
                addInsightFieldExternalDataUrl(workspaceId, objectId, fieldValueMap, externalDataCache, userId);
                return fieldValueMap;
            }
        }

        // The remaining rules are chained as an if/else, so at most one of them applies. The cloud
        // extension field turns a map into its "values" entry; a non-map value falls through
        // unchanged.
        if (serverTypeService.getServerType() == ServerType.CLOUD
                && "ari:cloud:ecosystem::extension/f39c7d33-f4ad-4eb8-aaca-30b323be0a40/8296ce54-b019-4132-8af8-d7ed8495921c/static/multilevel-cascading-custom-field-type".equals(fieldSchema.getCustom())) {
            if (fieldValue instanceof Map) {
                return ((Map<String, Object>) fieldValue).get("values");
            }
        } else {
            if (fieldValue instanceof String && ServerType.SERVER == serverTypeService.getServerType()
                    && "com.atlassian.servicedesk:sd-request-feedback".equals(fieldSchema.getCustom())) {
                return mapFeedbackServerValue((String) fieldValue);
            }
            // Admin-panel multi-level strings become their full label; cascade grouping is not
            // applied on this path.
            if (fieldValue instanceof String && fieldSchema.getCustom() != null && fieldSchema.getCustom().endsWith("mlcs-cloud-admin-panel")) {
                Map<String, LabelValue> mlcsFieldValue = MultiLevelCascadingSelectUtils.parseMLCSValue((String) fieldValue);
                return MultiLevelCascadingSelectUtils.mlcsToDisplayName(mlcsFieldValue);
            }
            // Only an object list is converted to a label; any other shape of this field is
            // returned unchanged.
            if ("com.sourcesense.jira.plugin.cascadingselect:multi-level-cascading-select".equals(fieldSchema.getCustom())) {
                FieldRepresentation fieldRepresentation = getRepresentation(fieldValue);
                if (fieldRepresentation.isPresent() && fieldRepresentation.isObjectList()) {
                    List<Map<String, Object>> field = (List<Map<String, Object>>) fieldRepresentation.get();
                    Map<String, LabelValue> mlcsFieldValue = MultiLevelCascadingSelectUtils.parseMLCSValue(field);
                    return MultiLevelCascadingSelectUtils.mlcsToDisplayName(mlcsFieldValue);
                }
            } else if (serverTypeService.getServerType() == ServerType.SERVER
                       && fieldSchema.getCustom() != null && fieldSchema.getCustom().startsWith("com.valiantys.jira.plugins")) {
                //noinspection unchecked
                final List<String> fieldValueList = (List<String>)fieldValue;
                // Every element is replaced by the same URL, so ["a","b"] becomes [url, url]. The
                // helper returns a URL only on a Confluence server host; elsewhere each element
                // becomes null.
                if (fieldValue != null && !fieldValueList.isEmpty()) {
                    String externalDataUrl = createElementsConnectExternalDataUrl(fieldSchema, issue.getKey(), requestChartById, externalDataCache, userId);

                    return fieldValueList.stream().map(v -> externalDataUrl).collect(Collectors.toList());
                }
            } else if ("com.xpandit.plugins.xray:test-run-status-custom-field".equals(fieldSchema.getCustom())) {
                final FieldRepresentation fieldRepresentation = getRepresentation(fieldValue);
                if (fieldRepresentation.isPresent() && fieldRepresentation.isMap()) {
                    final Map<String, Object> field = (Map<String, Object>) fieldRepresentation.get();
                    // The latest-final option is fixed to false here, unlike the segment path,
                    // which reads it from the meta.
                    return XRayUtils.getTestRunStatus(field, false);
                }
            } else {
                // On Confluence or cloud, each version map gets an "externalDataUrl" entry in
                // place, looked up by its id. Ids are parsed with Long.valueOf, so they must be
                // numeric strings. The original list is returned.
                if ((serverTypeService.getProductType() == AtlassianProduct.CONFLUENCE
                        || serverTypeService.getServerType() == ServerType.CLOUD)
                        && ("fixVersions".equals(fieldSchema.getSystem()) || "versions".equals(fieldSchema.getSystem()))) {
                    List<Map<String, Object>> versions = (List<Map<String, Object>>) fieldValue;
                    if (CollectionUtils.isNotEmpty(versions)) {
                        versions.stream().map(version -> {
                            String versionId = (String) version.get("id");
                            String versionUrl = externalDataCache.getVersionUrl(Long.valueOf(versionId), userId);
                            version.put("externalDataUrl", versionUrl);
                            return version;
                        }).collect(Collectors.toList());
                    }
                    return fieldValue;
                }
                // Server sprint values arrive as strings and are converted to maps by
                // IssueFieldsValueHelper.
                if (ServerType.SERVER == serverTypeService.getServerType() && IssueFieldsValueHelper.isSprintField(fieldSchema) && fieldValue instanceof List) {
                    //mapping sprint
                    return IssueFieldsValueHelper.transformSprintStringToMap((List<String>) fieldValue);
                }
            }
        }

        return fieldValue;
    }

    /**
     * Puts the cached object URL into the given map in place, even when the cache returns null,
     * and returns the same map.
     */
    private Map<String, Object> addInsightFieldExternalDataUrl(final String workspaceId, String objectId, Map<String, Object> fieldValueMap, ExternalDataCache externalDataCache, final String userId) {
        String cachedInsightFieldUrl = externalDataCache.getInsightFieldUrl(workspaceId, objectId, userId);
        fieldValueMap.put("externalDataUrl", cachedInsightFieldUrl);
        return fieldValueMap;
    }

    /**
     * Copies the signature of the cached signed object into the map when it is not null. The cache
     * result itself is dereferenced, so it must not be null.
     */
    private Map<String, Object> addInsightFieldObjectSignature(final String workspaceId,
                                                               final String objectId,
                                                               final Map<String, Object> fieldValueMap,
                                                               final ExternalDataCache externalDataCache,
                                                               final String userId) {
        SignedInsightObject signedInsightObject = externalDataCache.getInsightFieldObject(workspaceId, objectId, userId);
        String signature = signedInsightObject.getSignature();
        if (nonNull(signature)) {
            fieldValueMap.put("signature", signature);
        }
        return fieldValueMap;
    }

    /**
     * Reports each chart-by value of one issue to the given processor and returns true only when
     * none was reported. For a request-channel schema it reports the issue property once per
     * property id instead and always returns false.
     */
    @SuppressWarnings("unchecked")
    public boolean processIssue(final Issue                issue,
                                final Collection<ChartByField>  chartByFields,
                                final Collection<String>   propertyIds,
                                final FieldSchema          schema,
                                final Collection<String>   requestChartByIds,
                                final SegmentMeta          segmentMeta,
                                final String               userId,
                                final SegmentsForFieldProcessor segmentsForFieldProcessor,
                                final ExternalDataCache    externalDataCache,
                                final CurrentDateTime      currentDateTime) {

        if (nonNull(schema) && "request.channel.type".equals(schema.getType())) {
            // The same property value is reported under each property id, each time with that id
            // as the chart-by.
            propertyIds.forEach(propertyId -> extractFieldValues(
                    issue.getKey(),
                    propertyId,
                    schema,
                    segmentsForFieldProcessor,
                    getRepresentation(issue.getProperties().get("request.channel.type")),
                    segmentMeta,
                    userId,
                    externalDataCache,
                    currentDateTime));
            return false;
        }

        // Chart-by fields and request ids are consumed in step, one pair per request id.
        Iterator<ChartByField> chartByFieldIterator = chartByFields.iterator();
        Iterator<String> requestChartByIdsIterator = requestChartByIds.iterator();

        boolean skipIssue = true;

        while (requestChartByIdsIterator.hasNext()) {

            ChartByField chartBy = chartByFieldIterator.next();
            String requestChartById = requestChartByIdsIterator.next();
            FieldSchema fieldSchema = chartBy.getSchema();
            Object field = IssueFieldsValueHelper.getFieldValue(issue, requestChartById, chartBy.getId());
            if (nonNull(field) && nonNull(fieldSchema) && nonNull(fieldSchema.getCustom())) {
                // SLA maps get the issue key added in place so later steps can tell which issue
                // they belong to; the map must be a HashMap for the cast.
                if ("com.atlassian.servicedesk:sd-sla-field".equals(fieldSchema.getCustom())) {
                    ((HashMap<String, Object>) field).put("issueKey", issue.getKey());
                } else if (ServerType.SERVER == serverTypeService.getServerType() && IssueFieldsValueHelper.isSprintField(fieldSchema)) {
                    //mapping sprint
                    field = IssueFieldsValueHelper.transformSprintStringToMap((List<String>) field);
                }
            }

            boolean skip = extractFieldValues(
                    issue.getKey(),
                    chartBy.getId(),
                    fieldSchema,
                    segmentsForFieldProcessor,
                    getRepresentation(field),
                    segmentMeta,
                    userId,
                    externalDataCache,
                    currentDateTime);

            // extractFieldValues runs before the &&, so every chart-by is still reported even
            // after one has cleared the flag.
            skipIssue = skipIssue && skip;
        }

        return skipIssue;
    }

    /**
     * Renames two status-category names and returns any other name unchanged. A null name throws,
     * as a string switch does on null.
     */
    private String mapStatusCategoryName(final String name) {
        switch (name) {
            case "New": {
                return "To Do";
            }
            case "Complete": {
                return "Done";
            }
            default: {
                return name;
            }
        }
    }

    /**
     * Wraps a raw value by its runtime type: Number, String, List or Map. Anything else, null
     * included, gets a NoneRepresentation.
     */
    private FieldRepresentation getRepresentation(final Object representation) {
        if (representation instanceof Number) {
            return new NumberRepresentation((Number) representation);
        } else if (representation instanceof String) {
            return new StringRepresentation((String) representation);
        } else if (representation instanceof List) {
            return new ListRepresentation((List<?>) representation);
        } else if (representation instanceof Map) {
            return new MapRepresentation((Map<String, ?>) representation);
        } else {
            return new NoneRepresentation();
        }
    }

    /**
     * Returns a cached URL only on a Confluence server host for custom types with the given
     * prefix; otherwise it returns null.
     */
    private String createElementsConnectExternalDataUrl(final FieldSchema fieldSchema, final String issueKey, final String customfieldId, final ExternalDataCache externalDataCache, final String userId) {
        if (serverTypeService.getProductType() == AtlassianProduct.CONFLUENCE
                && serverTypeService.getServerType() == ServerType.SERVER
                && nonNull(fieldSchema) && StringUtils.isNotBlank(fieldSchema.getCustom())
                && fieldSchema.getCustom().startsWith("com.valiantys.jira.plugins")) {
            return externalDataCache.getElementsConnectUrl(issueKey, customfieldId, userId);
        }
        return null;
    }

    /**
     * Returns a consumer that files one issue into the segments of every series field. For each
     * field it uses that field's segment map. The multi-field flag is set when the field has more
     * than one chart-by id.
     */
    public Consumer<Issue> processIssue(final List<SegmentField> seriesFields,
                                        final Collection<String> propertyIds,
                                        final CurrentDateTime currentTime,
                                        final DisplayOptions displayOptions,
                                        final Map<SegmentField, Map<String, ChartSegment>> segments,
                                        final List<Field> fields,
                                        final String userId,
                                        final FieldCalculationProcessor fieldCalculationProcessor,
                                        final ExternalDataCache externalDataCache) {
        return issue -> seriesFields.forEach(field -> processIssue(issue,
                field.getChartByFields(),
                field.getChartByIds(),
                propertyIds,
                currentTime,
                displayOptions,
                field.getSchema(),
                segments.get(field),
                field.getChartByIds().size() > 1,
                requestHelper.getRequestChartByIds(field),
                fields,
                field.getMeta(),
                userId,
                fieldCalculationProcessor,
                externalDataCache));
    }

    /**
     * Builds a processor whose callback files this issue into a segment, then hands the chart-by
     * data to the public processIssue.
     */
    private void processIssue(final Issue                issue,
                              final Collection<ChartByField>  chartByFields,
                              final Collection<String>   chartByIds,
                              final Collection<String>   propertyIds,
                              final CurrentDateTime      currentTime,
                              final DisplayOptions       displayOptions,
                              final FieldSchema          schema,
                              final Map<String, ChartSegment> segments,
                              final boolean              matchSameFieldsNeeded,
                              final Collection<String>   requestChartByIds,
                              final List<Field>          fields,
                              final SegmentMeta          segmentMeta,
                              final String               userId,
                              final FieldCalculationProcessor fieldCalculationProcessor,
                              final ExternalDataCache    externalDataCache) {
        final SegmentsForFieldProcessor segmentsForFieldProcessor = new SegmentsForFieldProcessor(
                paramsHelper,
                chartByIds,
                matchSameFieldsNeeded,
                (value, fieldRepresentation, fieldOptionFactory) -> {
                    // Segments are keyed by value and created on first sight, so the option
                    // factory only runs for the first issue with that value.
                    ChartSegment chartSegment = segments.get(value);
                    if (isNull(chartSegment)) {
                        chartSegment = new ChartSegment();
                        chartSegment.setFieldOption(fieldOptionFactory.get());
                        segments.put(value, chartSegment);
                    }
                    // Each callback call appends a new record built with no worklog date range, so
                    // worklog URLs come from the field's own aggregations.
                    chartSegment.getIssues().add(createIssue(issue, fields, fieldCalculationProcessor, userId, null, currentTime, displayOptions));
                });

        processIssue(issue,
                     chartByFields,
                     propertyIds,
                     schema,
                     requestChartByIds,
                     segmentMeta,
                     userId,
                     segmentsForFieldProcessor,
                     externalDataCache,
                     currentTime);
    }

    /**
     * Maps five specific string forms of a server feedback value to the ratings "1" to "5"; any
     * other string gives null, and a null value throws.
     */
    private String mapFeedbackServerValue(final String value) {
        switch (value) {
            case "com.atlassian.servicedesk.internal.api.customfields.feedback.RequestFeedbackCFValue@d29c0":
                return "1";
            case "com.atlassian.servicedesk.internal.api.customfields.feedback.RequestFeedbackCFValue@d2f19":
                return "2";
            case "com.atlassian.servicedesk.internal.api.customfields.feedback.RequestFeedbackCFValue@d3472":
                return "3";
            case "com.atlassian.servicedesk.internal.api.customfields.feedback.RequestFeedbackCFValue@d39cb":
                return "4";
            case "com.atlassian.servicedesk.internal.api.customfields.feedback.RequestFeedbackCFValue@d3f24":
                return "5";
            default:
                return null;
        }
    }
}
