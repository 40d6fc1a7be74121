/*
 * Collects all worklogs of one issue within a start and end date range, fetching them from
 * JiraClient page by page. getIssueWorklogs starts at offset zero, and getWorklogs keeps
 * requesting further pages until the reported total is covered, then joins them in page order.
 */
package com.obvoto.atlassian.confluence.common.service.impl;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.Worklog;
import com.obvoto.atlassian.confluence.common.service.WorklogService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class WorklogServiceImpl implements WorklogService {

    /**
     * Requested page size; the next offset advances by the maxResults the response reports, so a
     * smaller server-side cap still walks every page.
     */
    private static final int MAX_RESULTS_PER_PAGE = 5_000;

    @Inject
    private volatile JiraClient jiraClient;

    @Override
    public CompletableFuture<List<Worklog>> getIssueWorklogs(String issueKey, Long startDate, Long endDate) {
        return getWorklogs(issueKey, startDate, endDate, 0, MAX_RESULTS_PER_PAGE);
    }

    private CompletableFuture<List<Worklog>> getWorklogs(String issueKey, Long startDate, Long endDate, int startAt, int maxResults) {
        return jiraClient.getIssueWorklogs(issueKey, startDate, endDate, startAt, maxResults)
                .thenCompose(response -> {
                    // A null response stops paging with no worklogs from that point on, while
                    // pages already fetched are kept.
                    if (response == null) {
                        return CompletableFuture.completedFuture(Collections.emptyList());
                    } else if (startAt + response.getMaxResults() >= response.getTotal()) {
                        return CompletableFuture.completedFuture(response.getWorklogs());
                    } else {
                        final List<CompletableFuture<List<Worklog>>> worklogItemsFutures = new ArrayList<>();
                        worklogItemsFutures.add(CompletableFuture.completedFuture(response.getWorklogs()));
                        worklogItemsFutures.add(getWorklogs(issueKey, startDate, endDate, startAt + response.getMaxResults(), response.getMaxResults()));
                        // allOf waits for the current page, already complete, and the recursive
                        // rest; joining in list order keeps the current page's worklogs first.
                        return CompletableFuture.allOf(worklogItemsFutures.toArray(new CompletableFuture[worklogItemsFutures.size()]))
                                .thenApply(future -> worklogItemsFutures.stream().map(CompletableFuture::join).collect(Collectors.toList()))
                                .thenApply(worklogItems -> worklogItems.stream().flatMap(Collection::stream).collect(Collectors.toList()));
                    }
                });
    }

}
