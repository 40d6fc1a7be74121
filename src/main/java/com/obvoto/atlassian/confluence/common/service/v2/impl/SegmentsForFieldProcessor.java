/*
 * Turns one issue's values for a set of chart-by fields into field options and hands each one to a
 * FieldOptionProcessor, which gets a supplier so the option is only built on demand. The
 * constructor copies the chart-by ids into a pending set, and each add method removes its own id
 * before deciding whether to pass the value on. When matching is off, or the value is non-null,
 * the value is always handed over. A null value is handed over only once no ids remain pending, so
 * the order of calls decides which null is kept. The four add methods share this rule and differ
 * only in the option subtype they build and the extra attributes they copy.
 */
package com.obvoto.atlassian.confluence.common.service.v2.impl;

import com.obvoto.atlassian.confluence.common.model.FieldOption;
import com.obvoto.atlassian.confluence.common.model.InsightFieldOption;
import com.obvoto.atlassian.confluence.common.model.SprintFieldOption;
import com.obvoto.atlassian.confluence.common.model.VersionFieldOption;
import com.obvoto.atlassian.confluence.common.model.signed.SignedInsightObject;
import com.obvoto.atlassian.confluence.common.service.issues.FieldRepresentation;
import com.obvoto.atlassian.confluence.common.service.v2.FieldOptionProcessor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class SegmentsForFieldProcessor {

    private final ParamsHelper paramsHelper;
    /**
     * When true, null values are held back until the last pending chart-by id has been reported.
     */
    private final boolean matchSameFieldsNeeded;
    /**
     * Ids not yet reported. It is a fresh HashSet, so removals never touch the caller's
     * collection, and duplicate ids collapse to one.
     */
    private final Set<String> fieldsToProcess;
    private final FieldOptionProcessor fieldOptionProcessor;

    public SegmentsForFieldProcessor(ParamsHelper paramsHelper, Collection<String> chartByIds, boolean matchSameFieldsNeeded,
                                     FieldOptionProcessor fieldOptionProcessor) {
        this.paramsHelper = paramsHelper;
        this.matchSameFieldsNeeded = matchSameFieldsNeeded;
        this.fieldsToProcess = new HashSet<>(chartByIds);
        this.fieldOptionProcessor = fieldOptionProcessor;
    }

    public void addFieldValue(String chartById, FieldRepresentation fieldRepresentation,
                              String value, String displayName, String info, String iconUrl, String externalDataUrl, String externalIconUrl) {
        // Removing first makes the current field count as seen in the emptiness check. With ids
        // {a, b} and matching on, a null for a is skipped because b is still pending, while a
        // later null for b is emitted. Removing an id that is not pending changes nothing.
        fieldsToProcess.remove(chartById);

        if (!matchSameFieldsNeeded || value != null || value == null && fieldsToProcess.isEmpty()) {
            // The processor receives the raw value and representation alongside a supplier, so
            // building and sanitizing the option is deferred until it calls the supplier.
            fieldOptionProcessor.accept(value, fieldRepresentation, () -> {
                FieldOption fieldOption = new FieldOption();
                // Only the value goes through sanitizing. The display name, info and URLs are
                // stored exactly as passed.
                fieldOption.setValue(paramsHelper.sanitizeFieldOptionValue(value));
                fieldOption.setDisplayName(displayName);
                fieldOption.setInfo(info);
                fieldOption.setIconUrl(iconUrl);
                fieldOption.setExternalDataUrl(externalDataUrl);
                fieldOption.setExternalIconUrl(externalIconUrl);
                return fieldOption;
            });
        }
    }

    /**
     * Same emit rule as addFieldValue, but it builds a sprint option carrying the start, end and
     * completion dates.
     */
    public void addSprintFieldValue(String chartById, FieldRepresentation fieldRepresentation,
                                    String value, String displayName, String startDate, String endDate, String completeDate) {
        fieldsToProcess.remove(chartById);

        if (!matchSameFieldsNeeded || value != null || value == null && fieldsToProcess.isEmpty()) {
            fieldOptionProcessor.accept(value, fieldRepresentation, () -> {
                SprintFieldOption fieldOption = new SprintFieldOption();
                fieldOption.setValue(paramsHelper.sanitizeFieldOptionValue(value));
                fieldOption.setDisplayName(displayName);
                fieldOption.setStartDate(startDate);
                fieldOption.setEndDate(endDate);
                fieldOption.setCompleteDate(completeDate);
                return fieldOption;
            });
        }
    }

    /**
     * Same emit rule as addFieldValue, but it builds a version option carrying the release date.
     */
    public void addVersionFieldValue(String chartById, FieldRepresentation fieldRepresentation, String value, String displayName,
                                     String releaseDate) {
        fieldsToProcess.remove(chartById);
        if (!matchSameFieldsNeeded || value != null || value == null && fieldsToProcess.isEmpty()) {
            fieldOptionProcessor.accept(value, fieldRepresentation, () -> {
                VersionFieldOption fieldOption = new VersionFieldOption();
                fieldOption.setValue(paramsHelper.sanitizeFieldOptionValue(value));
                fieldOption.setDisplayName(displayName);
                fieldOption.setReleaseDate(releaseDate);
                return fieldOption;
            });
        }
    }

    /**
     * Same emit rule as addFieldValue, but it builds an Insight option that carries the signed
     * Insight object and external data URL.
     */
    public void addInsightObjectFieldValue(String chartById, FieldRepresentation fieldRepresentation, String value, String displayName, String externalDataUrl, SignedInsightObject signedInsightObject) {
        fieldsToProcess.remove(chartById);
        if (!matchSameFieldsNeeded || value != null || (value == null && fieldsToProcess.isEmpty())) {
            fieldOptionProcessor.accept(value, fieldRepresentation, () -> {
                InsightFieldOption fieldOption = new InsightFieldOption();
                fieldOption.setValue(paramsHelper.sanitizeFieldOptionValue(value));
                fieldOption.setDisplayName(displayName);
                fieldOption.setExternalDataUrl(externalDataUrl);
                fieldOption.setInsightObject(signedInsightObject);
                return fieldOption;
            });
        }
    }
}
