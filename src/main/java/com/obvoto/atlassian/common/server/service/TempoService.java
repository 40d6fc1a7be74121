/*
 * Contract for an asynchronous lookup that yields a list of StructureByTempo results for a filter
 * string.
 */
package com.obvoto.atlassian.common.server.service;

import com.obvoto.atlassian.confluence.common.client.jira.model.StructureByTempo;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface TempoService {

    /**
     * The list arrives later, so callers chain on or join the returned future.
     */
    CompletableFuture<List<StructureByTempo>> getStructures(final String filter);

}
