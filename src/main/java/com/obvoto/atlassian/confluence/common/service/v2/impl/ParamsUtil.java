/*
 * Decides how a chart field's empty values are expressed in JQL and whether a series shows them.
 * getEmptyType classifies a field as matched by "is empty", by "= null", or not matchable at all
 * (NONE). The toEmptyFilter and toNotEmptyFilter overloads render that type as a clause, or null
 * for NONE.
 */
package com.obvoto.atlassian.confluence.common.service.v2.impl;

import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.model.customchart.SegmentDefinition;
import com.obvoto.atlassian.confluence.common.model.customchart.Series;

import org.apache.commons.lang3.StringUtils;

public class ParamsUtil {

    private ParamsUtil() {

    }

    enum EmptyType {
        EMPTY,
        NULL,
        NONE
    }

    /**
     * Without a segments configuration, a null includeEmpty flag counts as include. With one, a
     * missing "empty" segment also counts as include, so only an explicit false or a hidden
     * segment excludes empties.
     */
    static boolean isIncludeEmpty(Series series) {
        boolean includeEmpty;
        if (series.getSegmentsConfiguration() == null) {
            includeEmpty = series.getIncludeEmpty() == null || Boolean.TRUE.equals(series.getIncludeEmpty());
        } else {
            SegmentDefinition emptySegment = series.getSegmentsConfiguration().get("empty");
            includeEmpty = emptySegment == null || emptySegment.isVisible();
        }
        return includeEmpty;
    }

    static EmptyType getEmptyType(ChartByField chartByField) {

        // The field id is checked first and overrides whatever the schema says.
        if (chartByField.getId() != null) {
            switch (chartByField.getId()) {
                case "issuerestriction":
                case "parent":
                    return EmptyType.NONE;
                default:
            }
        }

        if (chartByField.getSchema() != null && chartByField.getSchema().getCustom() != null) {
            String custom = chartByField.getSchema().getCustom();
            switch (custom) {
                case "com.atlassian.servicedesk:sd-customer-organizations":
                case "com.atlassian.jira.modules.servicemanagement.responders-entity:responders-entity-field-cftype":
                case "com.atlassian.servicedesk.approvals-plugin:sd-approvals":
                case "com.fca.jira.plugins.workflowToolbox.workflow-toolbox:calculated-number-field":
                case "com.atlassian.servicedesk:sd-sla-field":
                    return EmptyType.NONE;
                case "com.atlassian.servicedesk:vp-origin":
                    return EmptyType.EMPTY;
                case "com.atlassian.jira.plugin.system.customfieldtypes:multiuserpicker":
                    // For this type only a field named exactly "Approvers" gets NONE; any other
                    // name breaks out of the switch and falls through to EMPTY.
                    if (StringUtils.equals(chartByField.getName(), "Approvers")) {
                        return EmptyType.NONE;
                    }
                    break;
                case "com.xpandit.plugins.xray:test-run-status-custom-field":
                    return EmptyType.NULL;
                default:
                    // The specific service-desk types listed above are matched first; any other
                    // type with this prefix gets NULL.
                    if (StringUtils.startsWith(custom, "com.atlassian.servicedesk")) {
                        return EmptyType.NULL;
                    }
            }
        }

        return EmptyType.EMPTY;
    }

    static String toEmptyFilter(ChartByField field) {
        if (field == null) {
            return null;
        }

        return toEmptyFilter(getEmptyType(field), field.getClauseId());
    }

    /**
     * For a clause id "labels", EMPTY gives "labels is empty" and NULL gives "labels = null". NONE
     * gives null, meaning no clause can express emptiness.
     */
    static String toEmptyFilter(EmptyType emptyType, String clauseId) {
        switch (emptyType) {
            case EMPTY:
                return clauseId + " is empty";
            case NULL:
                return clauseId + " = null";
            default:
                return null;
        }
    }

    static String toNotEmptyFilter(ChartByField field) {
        if (field == null) {
            return null;
        }

        return toNotEmptyFilter(getEmptyType(field), field.getClauseId());
    }

    static String toNotEmptyFilter(EmptyType emptyType, String clauseId) {
        switch (emptyType) {
            case EMPTY:
                return clauseId + " is not empty";
            case NULL:
                return clauseId + " != null";
            default:
                return null;
        }
    }

}
