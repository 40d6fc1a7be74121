/*
 * Reports to any caller, anonymous ones included, the status of the plugin named in the path, by
 * returning the plugin status future from the Jira plugin service as JSON.
 */
package com.obvoto.atlassian.common.server.rest.v1;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.client.jira.model.PluginStatus;
import com.obvoto.atlassian.confluence.common.service.JiraPluginService;

import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

@AnonymousAllowed
@AnonymousSiteAccess
@Named
@Singleton
@Path("plugins")
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
public class PluginsResource {

    private final JiraPluginService jiraPluginService;

    @Inject
    public PluginsResource(
            final JiraPluginService jiraPluginService
    ) {
        this.jiraPluginService = jiraPluginService;
    }

    @GET
    @Path("status/com.almworks.jira.structure")
    @Produces(APPLICATION_JSON)
    public CompletableFuture<PluginStatus> getStructurePluginStatus() {
        // The service's future is returned as is, so JAX-RS completes the response when the future
        // completes, and its value becomes the JSON body.
        return jiraPluginService.isStructurePluginEnabled();
    }

}
