/*
 * Looks up the value of a Connect element field on a Jira issue for a given user by delegating to
 * the Jira client. It returns the client's future directly. A JiraClientException thrown while
 * starting the call reaches the caller unchanged.
 */
package com.obvoto.atlassian.confluence.common.service.impl;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;
import com.obvoto.atlassian.confluence.common.service.ElementsConnectService;

import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class ElementConnectServiceImpl implements ElementsConnectService {
    private final JiraClient jiraClient;

    @Inject
    public ElementConnectServiceImpl(JiraClient jiraClient) {
        this.jiraClient = jiraClient;
    }

    /**
     * Arguments reach the client in the order received, with no checks or defaults applied.
     */
    @Override
    public CompletableFuture<String> getValue(final String jiraIssueKey, final String fieldId, final String userId)
            throws JiraClientException {
        return jiraClient.getConnectElementValue(jiraIssueKey, fieldId, userId);
    }
}
