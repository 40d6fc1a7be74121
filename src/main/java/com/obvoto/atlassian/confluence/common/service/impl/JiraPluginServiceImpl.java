/*
 * Reports whether the structure plugin is enabled on the connected Jira by delegating to the
 * injected structure client and returning its PluginStatus future as it comes back.
 */
package com.obvoto.atlassian.confluence.common.service.impl;

import com.obvoto.atlassian.confluence.common.client.jira.model.PluginStatus;
import com.obvoto.atlassian.confluence.common.client.structure.TempoStructureClient;
import com.obvoto.atlassian.confluence.common.service.JiraPluginService;

import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class JiraPluginServiceImpl implements JiraPluginService {

    /**
     * Sole collaborator; the service adds nothing around the call, so callers receive the client's
     * future directly.
     */
    private final TempoStructureClient tempoStructureClient;

    @Inject
    public JiraPluginServiceImpl(TempoStructureClient tempoStructureClient) {
        this.tempoStructureClient = tempoStructureClient;
    }

    @Override
    public CompletableFuture<PluginStatus> isStructurePluginEnabled() {
        return this.tempoStructureClient.isStructurePluginEnabled();
    }

}
