package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.client.jira.model.Team;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface PortfolioTeamService {
    /**
     * page is a primitive int. Failure may be thrown as JiraClientException or carried in the
     * future.
     */
    CompletableFuture<List<Team>> getTeams(String userId, int page) throws JiraClientException;
}
