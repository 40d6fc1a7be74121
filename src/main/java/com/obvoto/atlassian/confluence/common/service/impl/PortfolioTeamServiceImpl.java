/*
 * Lists portfolio teams for a user and page by delegating straight to JiraClient; the user id and
 * page number pass through unchanged and the client's future is returned as is.
 */
package com.obvoto.atlassian.confluence.common.service.impl;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.Team;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;
import com.obvoto.atlassian.confluence.common.service.PortfolioTeamService;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class PortfolioTeamServiceImpl implements PortfolioTeamService {

    private final JiraClient jiraClient;

    /**
     * The client is set once through the constructor and never reassigned.
     */
    @Inject
    public PortfolioTeamServiceImpl(JiraClient jiraClient) {
        this.jiraClient = jiraClient;
    }

    @Override
    public CompletableFuture<List<Team>> getTeams(String userId, int page) throws JiraClientException {
        return jiraClient.teams(userId, page);
    }

}
