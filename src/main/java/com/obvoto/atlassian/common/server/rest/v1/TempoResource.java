/*
 * Serves a JSON GET endpoint at tempo/structure that asks TempoService for structures and wraps
 * them in a StructureByTempoResponse without blocking. The single instance keeps only the injected
 * service.
 */
package com.obvoto.atlassian.common.server.rest.v1;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.client.jira.model.StructureByTempoResponse;
import com.obvoto.atlassian.confluence.common.service.TempoService;

import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * AnonymousAllowed lets callers reach this endpoint without logging in.
 */
@Scanned
@Singleton
@Path("tempo")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@AnonymousAllowed
public class TempoResource {

    private final TempoService tempoService;

    @Inject
    public TempoResource(final TempoService tempoService) {
        this.tempoService = tempoService;
    }

    @GET
    @Path("/structure")
    @Produces(MediaType.APPLICATION_JSON)
    public CompletableFuture<StructureByTempoResponse> getStructures() {
        // The structures are wrapped only after the future completes normally. If it fails,
        // thenApply skips the lambda and the returned future carries the same exception.
        return tempoService.getStructures(null)
                .thenApply(structures -> {
                    StructureByTempoResponse result = new StructureByTempoResponse();
                    result.setStructures(structures);
                    return result;
                });
    }

}
