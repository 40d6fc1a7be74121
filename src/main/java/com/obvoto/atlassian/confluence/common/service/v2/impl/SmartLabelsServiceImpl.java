/*
 * Evaluates smart labels against a list of issues. Each label becomes a JQL query, and the queries
 * go to Jira in batches of at most ten per jqlMatch request. The matches from every batch response
 * are then merged into one response. All batch requests are started before any is awaited, and the
 * returned future completes only after every batch has completed.
 */
package com.obvoto.atlassian.confluence.common.service.v2.impl;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.JqlMatchItem;
import com.obvoto.atlassian.confluence.common.client.jira.model.JqlMatchResponse;
import com.obvoto.atlassian.confluence.common.model.issuelist.SmartLabel;
import com.obvoto.atlassian.confluence.common.service.v2.SmartLabelService;
import com.obvoto.atlassian.confluence.common.utils.CommonUtils;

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
public class SmartLabelsServiceImpl implements SmartLabelService {
    private final JiraClient jiraClient;

    @Inject
    public SmartLabelsServiceImpl(JiraClient jiraClient) {
        this.jiraClient = jiraClient;
    }

    @Override
    public CompletableFuture<JqlMatchResponse> getSmartLabelsForIssues(List<SmartLabel> smartLabels, List<Long> issueIds, String userId) {
        // If either list is empty, Jira is not called. The result is an already completed response
        // whose match list is empty rather than null.
        if (smartLabels.isEmpty() || issueIds.isEmpty()) {
            JqlMatchResponse emptyResponse = new JqlMatchResponse();
            emptyResponse.setMatches(Collections.emptyList());
            return CompletableFuture.completedFuture(emptyResponse);
        } else {
            // One query per label, kept in the same order as the input labels.
            List<String> jqls = smartLabels.stream()
                    .map(JqlFilterableHelper::toJqlQuery)
                    .collect(Collectors.toList());

            // Each jql match request contains at most 10 jqls
            List<List<String>> jqlsChunks = CommonUtils.splitList(jqls, 10);

            // Each chunk is sent with the full issue id list, and the requests are started
            // together rather than one after another.
            List<CompletableFuture<JqlMatchResponse>> jqlMatchFutures = jqlsChunks.stream()
                    .map(jqlsChunk -> jiraClient.jqlMatch(issueIds, jqlsChunk, userId))
                    .collect(Collectors.toList());

            // allOf completes only once every chunk future is done, so join inside does not block.
            // If any request fails, the returned future completes exceptionally and no partial
            // result is produced.
            return CompletableFuture.allOf(jqlMatchFutures.toArray(new CompletableFuture[jqlMatchFutures.size()]))
                    .thenApply(v -> jqlMatchFutures.stream()
                            .map(CompletableFuture::join)
                            .collect(Collectors.toList())
                    )
                    .thenApply(this::mergeJqlMatchResponses);
        }
    }

    /**
     * Concatenates the matches in chunk order, with no deduplication across chunks.
     */
    private JqlMatchResponse mergeJqlMatchResponses(List<JqlMatchResponse> responses) {
        final List<JqlMatchItem> mergedMatches = responses.stream()
                .map(JqlMatchResponse::getMatches)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        return new JqlMatchResponse(mergedMatches);
    }
}
