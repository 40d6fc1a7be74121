/*
 * Turns a Jira search result for a date-time segmented chart into a SegmentPart of chart segments.
 * The function from processResponse rebuilds the segments map with one empty bucket per series
 * field and lets IssuesHelper fold each issue into those buckets. It then builds the result
 * through createResultObject, which subclasses extend. When time spent must come from Tempo, it
 * merges worklog boundaries and has RequestHelper attach worklog data to the result. It relies on
 * the inherited preparation steps, including prepareRequest, having set seriesFields, fields,
 * requestFields, properties and the Tempo flags.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.Issue;
import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.SegmentField;
import com.obvoto.atlassian.confluence.common.model.SegmentPart;
import com.obvoto.atlassian.confluence.common.model.v2.ChartSegment;
import com.obvoto.atlassian.confluence.common.service.ExternalDataService;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalService;
import com.obvoto.atlassian.confluence.common.service.TempoService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.common.service.issues.IssuesHelper;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ExternalDataCache;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.atlassian.confluence.common.utils.RangeUtils;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class DateSegmentIssuesRequestMaker extends DateSegmentsCommonRequestMaker {

  protected final ExternalDataService externalDataService;
  protected final JiraClient jiraClient;
  protected final IssuesHelper issuesHelper;
  /**
   * Outer map keeps seriesFields order (LinkedHashMap); each inner map is filled by processIssue.
   * It is rebuilt for every response and read by createResultObject, so that method must run after
   * the issues are processed.
   */
  private Map<SegmentField, Map<String, ChartSegment>> segments;

  DateSegmentIssuesRequestMaker(ContextParameterService contextParameterService, ServerTypeService serverTypeService,
      JiraFieldService jiraFieldService, RequestHelper requestHelper,
      ParamsHelper paramsHelper, TempoService tempoService, ExternalDataService externalDataService,
      JiraClient jiraClient, IssuesHelper issuesHelper, AsyncUtils asyncUtils, JsmPortalService jsmPortalService,
      JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService, UserService userService) {

    super(contextParameterService, serverTypeService, jiraFieldService, requestHelper, paramsHelper, tempoService,
        asyncUtils, jsmPortalService, jsmPortalProjectPermissionsService, userService);
    this.externalDataService = externalDataService;
    this.jiraClient = jiraClient;
    this.issuesHelper = issuesHelper;
  }

  protected Function<SearchResults, SegmentPart<ChartSegment>> processResponse() {

    return searchResults -> {

      // A new cache per response, so external data is shared only among the issues of one search
      // result.
      ExternalDataCache externalDataCache = new ExternalDataCache(externalDataService, jiraClient, serverTypeService);
      segments = new LinkedHashMap<>();
      // A bucket is created for every series field up front, so a field that no issue matches
      // still yields an empty list and the result's outer list stays aligned with seriesFields.
      seriesFields.forEach(f -> segments.put(f, new HashMap<>()));

      searchResults
          .getIssues()
          .stream()
          .forEach(issuesHelper.processIssue(seriesFields, properties, currentTime,
              customChartsParams.getDisplayOptions(), segments, fields, userId,
              fieldCalculationProcessor, externalDataCache));

      SegmentPart<ChartSegment> result = createResultObject(searchResults);

      // request worklogs for timeSpentAggregationFields - for Cloud only
      if (searchResults.getIssues().size() > 0 && fetchWorklogsFromTempo) {
        List<Pair<String, String>> worklogBoundaries = null;
        // In editor mode worklogBoundaries stays null; otherwise one boundary pair is computed per
        // aggregation of each time-spent field and the list is merged by
        // RangeUtils.mergeBoundaries.
        if (!isEditor) {
          List<Pair<String, String>> boundaries = timeSpentAggregationFields.stream()
              .flatMap(requestHelper::getAggregationStream)
              .map(a -> paramsHelper.getTempoWorklogBoundaries(a.getMeta(), currentTime,
                  customChartsParams.getDisplayOptions()))
              .collect(Collectors.toList());
          worklogBoundaries = RangeUtils.mergeBoundaries(boundaries);
        }
        // Only the IDs of issues in this page are sent, and the worklog data is set on the result
        // object that is returned.
        requestHelper.setTempoWorklogsExternalData(worklogBoundaries, searchResults.getIssues().stream()
            .map(Issue::getId).collect(Collectors.toList()), false, userId, result);
      }

      return result;
    };
  }

  protected SegmentPart<ChartSegment> createResultObject(SearchResults searchResults) {

    SegmentPart<ChartSegment> result = new SegmentPart<>();
    // Each series bucket becomes one list sorted by the option's display name, and the outer list
    // follows seriesFields order because segments is a LinkedHashMap.
    result.setSegments(segments.values().stream().map(segmentSeries -> segmentSeries.values().stream()
        .sorted(Comparator.comparing(o -> o.getFieldOption().getDisplayName()))
        .collect(Collectors.toList())).collect(Collectors.toList()));
    // requestFields is the set built in prepareRequest, reported back so the caller knows which
    // fields were fetched.
    result.setRequestedFields(requestFields);
    result.setAtlTraceId(searchResults.getAtlTraceId());

    return result;
  }

}
