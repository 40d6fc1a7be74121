package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.client.jira.model.StructureByTempo;
import com.obvoto.atlassian.confluence.common.model.tempo.TempoAccountsResponse;
import com.obvoto.atlassian.confluence.common.model.tempo.TempoMembershipsResponse;
import com.obvoto.atlassian.confluence.common.model.tempo.TempoWorklog;
import com.obvoto.atlassian.confluence.common.model.tempo.TempoWorklogsExtendedResponse;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Tempo service.
 */
public interface TempoService {

    /**
     * Get structures.
     *
     * @param userKey  user key
     * @param searchQuery name to search for
     * @return Structures
     */
    CompletableFuture<List<StructureByTempo>> getStructures(String userKey, String searchQuery);

    /**
     * Get worklogs for a list of issue IDs.
     *
     * @param ids       issue IDs
     * @param dateFrom  start date
     * @param dateTo    end date
     * @param includeAuthor whether the worklog author is included
     * @param userKey   user key
     * @return worklogs
     */
    CompletableFuture<List<TempoWorklog>> getWorklogs(
            Set<Long> ids,
            String dateFrom,
            String dateTo,
            boolean includeAuthor,
            String userKey);

    /**
     * Get extended worklogs for a list of issue IDs.
     *
     * @param ids       Jira issue IDs
     * @param dateFrom  start date
     * @param dateTo    end date
     * @param includeAuthor whether the worklog author is included
     * @param userKey   user key
     * @return worklogs
     */
    CompletableFuture<TempoWorklogsExtendedResponse> getExtendedWorklogs(
            Set<Long> ids,
            String dateFrom,
            String dateTo,
            boolean includeAuthor,
            String userKey);

    /**
     * Get memberships for a set of user keys.
     *
     * @param userKeys list of user keys
     * @param userKey  user key
     * @return memberships
     */
    CompletableFuture<TempoMembershipsResponse> getMemberships(Set<String> userKeys, String userKey);

    /**
     * Get accounts response by account IDs.
     *
     * @param accountIds     account IDs
     * @param userId         user key
     * @param includeLead    whether the account lead is included
     * @return TempoAccountsResponse
     */
    CompletableFuture<TempoAccountsResponse> getAccounts(
            Set<Long> accountIds,
            String userId,
            boolean includeLead);

    /**
     * Whether Tempo Timesheets is enabled.
     *
     * @return whether tempo is enabled
     */
    boolean isTimesheetsEnabled();
}
