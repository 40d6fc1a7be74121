/*
 * Implements TempoService by forwarding structure lookups to the Tempo structure client and
 * returning the client's future unchanged.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.obvoto.atlassian.confluence.common.client.jira.model.StructureByTempo;
import com.obvoto.atlassian.confluence.common.client.structure.TempoStructureClient;
import com.obvoto.atlassian.confluence.common.model.tempo.TempoAccountsResponse;
import com.obvoto.atlassian.confluence.common.model.tempo.TempoMembershipsResponse;
import com.obvoto.atlassian.confluence.common.model.tempo.TempoWorklog;
import com.obvoto.atlassian.confluence.common.model.tempo.TempoWorklogsExtendedResponse;
import com.obvoto.atlassian.confluence.common.service.TempoService;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.NotImplementedException;

@Named
@Singleton
public class TempoServiceImpl implements TempoService {

    /**
     * The only collaborator; all structure lookups are delegated to it.
     */
    private final TempoStructureClient tempoStructureClient;

    @Inject
    public TempoServiceImpl(final TempoStructureClient tempoStructureClient) {
        this.tempoStructureClient = tempoStructureClient;
    }

    /**
     * Passes the user id and search query through without checking them. The lookup is
     * asynchronous, and when it completes, and how it fails, is decided by the client.
     */
    @Override
    public CompletableFuture<List<StructureByTempo>> getStructures(final String userId, final String searchQuery) {
        return tempoStructureClient.getStructures(userId, searchQuery);
    }

    @Override
    public CompletableFuture<List<TempoWorklog>> getWorklogs(final Set<Long> issueIds,
                                                             final String fromDate, final String toDate,
                                                             final boolean includeAuthor,
                                                             final String userId) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<TempoWorklogsExtendedResponse> getExtendedWorklogs(final Set<Long> issueIds,
                                                                                final String fromDate,
                                                                                final String toDate,
                                                                                final boolean includeAuthor,
                                                                                final String userId) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<TempoMembershipsResponse> getMemberships(final Set<String> accountIds,
                                                                      final String userId) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<TempoAccountsResponse> getAccounts(final Set<Long> tempoAccountIds,
                                                                final String userId,
                                                                final boolean includeLead) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public boolean isTimesheetsEnabled() {
        throw new NotImplementedException((String) null);
    }
}
