/*
 * Fetches a startAt/maxResults page of date-time segmented chart data. getDateTimeSegments runs
 * all three preparation steps, then searches Jira directly on Server or goes through the
 * DeltaCacheManager otherwise. The inherited processResponse groups the issues into segments.
 * createResultObject adds paging, totals, the JQL and the cache context. startAt is kept in a
 * field between makeRequest and createResultObject.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.Expand;
import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.SegmentPart;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.deltacache.DeltaCacheInput;
import com.obvoto.atlassian.confluence.common.model.v2.CacheContextRequest;
import com.obvoto.atlassian.confluence.common.model.v2.ChartSegment;
import com.obvoto.atlassian.confluence.common.model.v2.CurrentDateTime;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.DeltaCacheManager;
import com.obvoto.atlassian.confluence.common.service.ExternalDataService;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalService;
import com.obvoto.atlassian.confluence.common.service.TempoService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.common.service.issues.IssuesHelper;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.model.ServerType;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.util.concurrent.CompletableFuture;

public class DateSegmentsOldRequestMaker extends DateSegmentIssuesRequestMaker {

  private final DeltaCacheManager deltaCacheManager;

  /**
   * Stored by makeRequest so createResultObject can echo the caller's startAt.
   */
  private int startAt;

  DateSegmentsOldRequestMaker(ContextParameterService contextParameterService, ServerTypeService serverTypeService,
      JiraFieldService jiraFieldService, RequestHelper requestHelper, ParamsHelper paramsHelper,
      TempoService tempoService, ExternalDataService externalDataService, JiraClient jiraClient,
      IssuesHelper issuesHelper, DeltaCacheManager deltaCacheManager, AsyncUtils asyncUtils,
      JsmPortalService jsmPortalService, JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
      UserService userService) {

    super(contextParameterService, serverTypeService, jiraFieldService, requestHelper, paramsHelper, tempoService,
        externalDataService, jiraClient, issuesHelper, asyncUtils, jsmPortalService, jsmPortalProjectPermissionsService,
        userService);
    this.deltaCacheManager = deltaCacheManager;

  }

  public CompletableFuture<SegmentPart<ChartSegment>> getDateTimeSegments(JsmFilter jsmFilter,
      String simpleSearchJql, String id, Structures structures, CustomChartsParams customChartsParams,
      CurrentDateTime currentTime, int startAt, int maxResults, CacheContextRequest cacheContextRequest,
      UIMPDetails uimpDetails) {

    prepareCommonOptions(id, customChartsParams, currentTime, uimpDetails);
    prepareJql(structures, jsmFilter, simpleSearchJql);
    // Unlike the ID-only variant, prepareRequest is required here because makeRequest and
    // processResponse use requestFields, properties, seriesFields and the Tempo flags.
    prepareRequest();

    // makeRequest may throw directly, so some failures surface as exceptions from this method
    // rather than as a failed future.
    return makeRequest(startAt, maxResults, cacheContextRequest).thenApply(processResponse());
  }

  CompletableFuture<SearchResults> makeRequest(int startAt, int maxResults, CacheContextRequest cacheContextRequest) {
    this.startAt = startAt;

    // Server does a plain paginated search with versioned representations, using the caller's
    // startAt and maxResults.
    if (serverTypeService.getServerType() == ServerType.SERVER) {
      return jiraClient.search(restrictedJql, requestFields, properties, Expand.create().withVersionedRepresentations(),
          startAt, maxResults, userId);
    }

    // Every other server type goes through the delta cache, which needs a non-editor call and a
    // source date; otherwise the exception is thrown. On this path maxResults is not sent, and
    // startAt is only stored.
    if (isEditor || cacheContextRequest == null || cacheContextRequest.getSourceDate() == null) {
      throw new IllegalArgumentException(
          "Delta cache request is not supported in editor mode or without source date.");
    }

    // id comes from prepareCommonOptions and is null when all segments are requested.
    return deltaCacheManager.getSearchResults(userId, cacheContextRequest,
        new DeltaCacheInput(restrictedJql, requestFields, properties, null, null, jsmOrganizations, jsmProjects, id));
  }

  @Override
  protected SegmentPart<ChartSegment> createResultObject(SearchResults searchResults) {
    SegmentPart<ChartSegment> result = super.createResultObject(searchResults);
    // startAt echoes the caller's value, while maxResults and total come from the search results,
    // so on the delta cache path they reflect what the cache returned.
    result.setStartAt(startAt);
    result.setMaxResults(searchResults.getMaxResults());
    result.setTotalIssues(searchResults.getTotal());
    // The restricted JQL is returned, so the caller sees the query after the JSM permission limits
    // were applied.
    result.setJql(restrictedJql);
    result.setCacheContext(searchResults.getCacheContext());

    return result;
  }

}
