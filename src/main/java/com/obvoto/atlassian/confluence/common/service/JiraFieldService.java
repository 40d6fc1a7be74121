/*
 * Loads Jira fields for a user or for macro params, finds field options by field name and value,
 * and gives the clause names for request participants and organizations.
 */
package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.exception.JiraClientException;
import com.obvoto.atlassian.confluence.common.fields.JiraFields;
import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.model.FieldOption;
import com.obvoto.atlassian.confluence.common.model.MacroParams;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public interface JiraFieldService {
    /**
     * Fields arrive as a Set, so duplicates collapse under ChartByField equality.
     */
    CompletableFuture<Set<ChartByField>> getFields(String userId) throws JiraClientException;

    /**
     * Works from macro params, so fields can be cached per macro.
     */
    CompletableFuture<Set<ChartByField>> getFields(MacroParams params, String userId) throws JiraClientException;

    /**
     * Returns directly rather than as a future, yet can still throw JiraClientException.
     */
    JiraFields getFieldsAndMatchSameFields(MacroParams params, String userId) throws JiraClientException;

    CompletableFuture<List<FieldOption>> getFieldOptions(String fieldName, String fieldValue, String userId)
            throws JiraClientException;

    String getRequestParticipantsClauseName();

    String getOrganizationsClauseName();
}
