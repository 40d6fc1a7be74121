/*
 * Loads an issue's whole changelog from Jira page by page and keeps only the changes to the
 * requested fields. getIssueChangelogItemsForField starts the paging at offset 0, then filters
 * each history entry's items and drops entries left with no items.
 */
package com.obvoto.atlassian.confluence.common.service.impl;

import com.obvoto.atlassian.confluence.common.client.jira.HistoryDto;
import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.History;
import com.obvoto.atlassian.confluence.common.service.ChangelogService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import static java.util.concurrent.CompletableFuture.allOf;
import static java.util.concurrent.CompletableFuture.completedFuture;

/**
 * Changelog service implementation.
 */

@Named
@Singleton
public class ChangelogServiceImpl implements ChangelogService {

    /**
     * Page size of the first request only; later requests reuse the maxResults that the server
     * reported.
     */
    private static final int MAX_RESULTS_PER_PAGE = 100;

    @Inject
    private volatile JiraClient jiraClient;

    @Override
    public CompletableFuture<List<HistoryDto>> getIssueChangelogItemsForField(String issueId, Set<String> fieldIds) {
        return getChangelogItems(issueId, 0, MAX_RESULTS_PER_PAGE)
                .thenApply(changelogItems -> changelogItems.stream()
                        .map(historyItem -> {
                            // An empty fieldIds set keeps every item.
                            var filteredItems = historyItem.getItems()
                                    .stream()
                                    .filter(item -> fieldIds.isEmpty() || fieldIds.contains(item.getFieldId()))
                                    .collect(Collectors.toList());
                            return new HistoryDto(historyItem.getCreated(), filteredItems);
                        })
                        .filter(dto -> !dto.getItems().isEmpty())
                        .collect(Collectors.toList()));
    }

    /**
     * Each page that is not marked last requests the next one at startAt plus the page size the
     * server returned. Pages are therefore fetched one after another, ending at the page marked
     * last. With 250 entries and pages of 100, requests start at 0, 100 and 200, and the result
     * lists their entries in that order.
     */
    private CompletableFuture<List<History>> getChangelogItems(String issueIdOrKey, int startAt, int maxResults) {
        return jiraClient.getIssueChangelog(issueIdOrKey, startAt, maxResults)
                .thenCompose(response -> {
                    // A null response contributes no entries, while pages already collected
                    // earlier in the chain are kept.
                    if (response == null) {
                        return completedFuture(Collections.emptyList());
                    } else if (response.isLast()) {
                        return completedFuture(response.getValues());
                    } else {
                        List<CompletableFuture<List<History>>> historyItemsFutures = new ArrayList<>();
                        historyItemsFutures.add(completedFuture(response.getValues()));
                        historyItemsFutures.add(getChangelogItems(issueIdOrKey,
                                startAt + response.getMaxResults(), response.getMaxResults()));

                        // allOf waits for this page and the rest of the chain; joining in list
                        // order puts this page's entries before the later ones.
                        return allOf(historyItemsFutures
                                .toArray(new CompletableFuture[historyItemsFutures.size()]))
                                .thenApply(rs -> historyItemsFutures.stream()
                                        .map(CompletableFuture::join)
                                        .collect(Collectors.toList()))
                                .thenApply(rs -> rs.stream()
                                        .flatMap(List::stream)
                                        .collect(Collectors.toList()));
                    }
                });
    }
}
