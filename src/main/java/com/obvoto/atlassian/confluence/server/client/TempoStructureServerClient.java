/*
 * Fetches Structure plugin data from a remote server through the request helpers inherited from
 * AbstractServerClient, and hands each result back as a CompletableFuture. A structure search
 * sends a GET with the search text as the name parameter and then unwraps the list from the
 * response wrapper. The plugin check calls the widget configuration endpoint without a user id and
 * reports the plugin as enabled only when a structure version comes back. Looking up the issues of
 * a structure is not supported and throws.
 */
package com.obvoto.atlassian.confluence.server.client;

import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.user.UserManager;
import com.obvoto.atlassian.common.server.client.TypeReference;
import com.obvoto.atlassian.common.server.service.JsonMapperService;
import com.obvoto.atlassian.confluence.common.client.jira.ClientUtils;
import com.obvoto.atlassian.confluence.common.client.jira.model.PluginStatus;
import com.obvoto.atlassian.confluence.common.client.jira.model.StructureByTempo;
import com.obvoto.atlassian.confluence.common.client.jira.model.StructureByTempoResponse;
import com.obvoto.atlassian.confluence.common.client.jira.model.StructureByTempoWidgetResponse;
import com.obvoto.atlassian.confluence.common.client.structure.TempoStructureClient;
import com.obvoto.atlassian.confluence.server.service.NonAuthenticatedRequestService;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang3.NotImplementedException;

@Named
@Singleton
public class TempoStructureServerClient extends AbstractServerClient implements TempoStructureClient {

  /**
   * Passes every collaborator straight to the base class; it takes two different UserManager
   * types, so the SAL one is written fully qualified to avoid the name clash with the imported
   * one.
   */
  @Inject
  public TempoStructureServerClient(ApplicationLinkService applicationLinkService,
                                    ClientUtils clientUtils,
                                    JsonMapperService jsonMapperService,
                                    NonAuthenticatedRequestService nonAuthenticatedRequestService,
                                    UserManager userManager,
                                    com.atlassian.sal.api.user.UserManager userSalManager) {
    super(applicationLinkService, clientUtils, jsonMapperService, nonAuthenticatedRequestService,
            userManager, userSalManager);
  }

  @Override
  public CompletableFuture<List<StructureByTempo>> getStructures(final String userId,
                                                                 final String searchQuery) {

    // The search text is sent as the only query parameter, so searchQuery "Roadmap" asks for
    // name=Roadmap; a null or empty search is still added.
    MultivaluedMap<String, String> queryParams = jsonMapperService.createMultivaluedMap();
    queryParams.add("name", searchQuery);

    // The empty anonymous TypeReference subclass is what carries the generic response type into
    // the request, and thenApply reduces the wrapper to its structures list.
    return makeAsyncRequest("GET",
            "/rest/structure/2.0/structure", queryParams, null,
            new TypeReference<StructureByTempoResponse>() { }, userId)
            .thenApply(StructureByTempoResponse::getStructures);
  }

  @Override
  public CompletableFuture<List<String>> getStructureIssues(final String structureId, final String userId) {
    // Throws at call time, before any future exists, so callers get an exception rather than a
    // failed future.
    throw new NotImplementedException((String) null);
  }

  @Override
  public CompletableFuture<PluginStatus> isStructurePluginEnabled() {
    // Uses the widget API to check whether the Structure plugin is enabled.
    MultivaluedMap<String, String> queryParams = jsonMapperService.createMultivaluedMap();

    // No user id is passed and the query map stays empty.
    return makeAsyncRequest("GET",
            "/rest/structure/1.0/config/widget", queryParams, null,
            new TypeReference<StructureByTempoWidgetResponse>() {}, null)
            .thenApply((StructureByTempoWidgetResponse widgetResult) -> {
              // A PluginStatus is returned even for a null response; it is marked enabled only
              // when a structure version is present, so any other result leaves its default value
              // unchanged.
              PluginStatus pluginStatus = new PluginStatus();

              // check that the version is set and not null
              if (widgetResult != null && widgetResult.getStructureVersion() != null) {
                pluginStatus.setEnabled(true);
              }

              return pluginStatus;
            });
  }
}
