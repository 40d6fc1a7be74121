/*
 * Reports as a future whether the Structure plugin is enabled, as a PluginStatus.
 */
package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.client.jira.model.PluginStatus;

import java.util.concurrent.CompletableFuture;

public interface JiraPluginService {

    public CompletableFuture<PluginStatus> isStructurePluginEnabled ();

}
