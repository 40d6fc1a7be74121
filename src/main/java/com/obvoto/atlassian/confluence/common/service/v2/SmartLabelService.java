package com.obvoto.atlassian.confluence.common.service.v2;

import com.obvoto.atlassian.confluence.common.client.jira.model.JqlMatchResponse;
import com.obvoto.atlassian.confluence.common.model.issuelist.SmartLabel;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface SmartLabelService {
    /**
     * Checks the given smart labels against the issue ids as the given user, completing
     * asynchronously.
     */
    CompletableFuture<JqlMatchResponse> getSmartLabelsForIssues(List<SmartLabel> labels, List<Long> issueIds, String userId);
}
