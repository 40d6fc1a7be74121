package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.model.JiraStatus;

import java.util.concurrent.CompletableFuture;

public interface JiraStatusService {
    /**
     * The status is that of the given user; a blank user id means the current user.
     */
    CompletableFuture<JiraStatus> getStatus(String userId);
}
