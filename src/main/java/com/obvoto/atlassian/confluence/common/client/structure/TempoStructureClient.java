package com.obvoto.atlassian.confluence.common.client.structure;

import com.obvoto.atlassian.confluence.common.client.jira.model.PluginStatus;
import com.obvoto.atlassian.confluence.common.client.jira.model.StructureByTempo;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Asynchronous client for Structure by Tempo. Every result arrives through the returned future, so
 * callers chain on it instead of blocking.
 */
public interface TempoStructureClient {
    /**
     * <p>
     * Retrieve list of structures for current user.
     * </p>
     * <p>
     * Ensure that the 'Structure by Tempo' plugin is installed.
     * </p>
     *
     * @param path     json path file to extract IDs of structures
     * @param property property name
     * @return completion stage with result containing a list structure.
     */
    CompletableFuture<List<StructureByTempo>> getStructures(String path, String property);

    /**
     * Retrieve list of issue IDs for structure represented with provided ID.
     *
     * @param structureId structure ID
     * @param statusKey   issue status key
     * @return completion stage with result containing list of issue IDs
     */
    CompletableFuture<List<String>> getStructureIssues(String structureId, String statusKey);

    /**
     * Check if Structure by Tempo plugin is supported on current Jira instance.
     *
     * @return completion stage with the status of the Structure plugin.
     */
    CompletableFuture<PluginStatus> isStructurePluginEnabled();
}
