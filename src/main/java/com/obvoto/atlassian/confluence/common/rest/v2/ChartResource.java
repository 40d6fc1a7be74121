/*
 * Serves the POST endpoints under "chart" that return data for custom charts and issue lists:
 * issue ids per segment, parent hierarchies, JQL and date segments, and bulk issue details. Each
 * active endpoint first resolves request details through ImpersonationRequestService, then turns
 * the request's raw params into a typed params object with the inherited getParams, answering 400
 * when that yields null. Query-based endpoints then build JQL with the inherited getJql and hand
 * it to ChartService, while bulk endpoints pass the request's issue list straight to ChartService.
 * Every active endpoint returns a CompletableFuture whose successful result is a 200 response
 * wrapping the service output. The three deprecated endpoints throw RequestValidationException.
 */
package com.obvoto.atlassian.confluence.common.rest.v2;

import com.atlassian.confluence.api.service.accessmode.ReadOnlyAccessAllowed;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;
import com.obvoto.atlassian.confluence.common.exception.RequestValidationException;
import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.model.customchart.BulkFetchDateSegmentsRequest;
import com.obvoto.atlassian.confluence.common.model.customchart.BulkFetchIssuesRequest;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.customchart.GetDateSegmentsEnhancedRequest;
import com.obvoto.atlassian.confluence.common.model.customchart.GetJqlSegmentEnhancedRequest;
import com.obvoto.atlassian.confluence.common.model.customchart.GetSegmentsIssuesEnhancedRequest;
import com.obvoto.atlassian.confluence.common.model.customchart.SegmentDefinition;
import com.obvoto.atlassian.confluence.common.model.issuelist.BulkFetchIssueListIssuesRequest;
import com.obvoto.atlassian.confluence.common.model.issuelist.GetIssuesEnhancedRequest;
import com.obvoto.atlassian.confluence.common.model.issuelist.IssueListParams;
import com.obvoto.atlassian.confluence.common.model.customchart.GetJqlSegmentRequest;
import com.obvoto.atlassian.confluence.common.model.GetPropertiesRequest;
import com.obvoto.atlassian.confluence.common.model.v2.GetSegmentsRequest;
import com.obvoto.atlassian.confluence.common.model.v2.IssuesPart;
import com.obvoto.atlassian.confluence.common.rest.annotation.JiraApi;
import com.obvoto.atlassian.confluence.common.rest.common.AbstractChartResource;
import com.obvoto.atlassian.confluence.common.service.ImpersonationRequestService;
import com.obvoto.atlassian.confluence.common.service.SimpleSearchService;
import com.obvoto.atlassian.confluence.common.service.v2.ChartService;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.compatibility.RequiredUIVersion;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * These class-level annotations apply to every endpoint below: anonymous callers are permitted,
 * and request and response bodies are JSON.
 */
@AnonymousAllowed
@AnonymousSiteAccess
@Named("ChartResourceV2")
@Singleton
@Path("chart")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class ChartResource extends AbstractChartResource {
    /**
     * Runs every chart and issue-list query and bulk fetch that this resource delegates.
     */
    private final ChartService chartServiceV2;
    /**
     * Produces the per-request details (user id, editor flag) that every active endpoint needs
     * before it can parse params.
     */
    private final ImpersonationRequestService impersonationRequestService;
    /**
     * Used only by getJqlSegmentIds, to decide whether a chart-by field counts as an SLA field.
     */
    private final ParamsHelper paramsHelper;

    /**
     * The search service is handed to the superclass, which provides getParams and getJql; the
     * other three collaborators are kept for the endpoints here.
     */
    @Inject
    public ChartResource(
        SimpleSearchService simpleSearchService,
        ChartService chartServiceV2,
        ImpersonationRequestService impersonationRequestService,
        ParamsHelper paramsHelper) {
        super(simpleSearchService);
        this.chartServiceV2 = chartServiceV2;
        this.impersonationRequestService = impersonationRequestService;
        this.paramsHelper = paramsHelper;
    }

    /**
     * Retired endpoint: it throws synchronously on entry, so no future is created and the request
     * body is ignored.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("segments")
    @JiraApi
    @Deprecated
    public CompletableFuture<Response> getSegments(
            @Context final HttpServletRequest httpServletRequest,
            final GetSegmentsRequest segmentsRequest
    ) {
        throw new RequestValidationException("deprecated");
    }

    /**
     * Retired like getSegments; it throws on entry, and its declared JiraClientException is never
     * raised here.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("segmentsFromProperties")
    @JiraApi
    @Deprecated
    public Response getSegmentsFromProperties(@Context final HttpServletRequest httpServletRequest,
                                              final GetPropertiesRequest propertiesRequest) throws JiraClientException {
        throw new RequestValidationException("deprecated");
    }

    /**
     * Retired like getSegments; it throws on entry instead of returning an IssuesPart future.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("jqlSegment")
    @JiraApi
    @Deprecated
    public CompletableFuture<IssuesPart> getJqlSegment(
            @Context final HttpServletRequest httpServletRequest,
            final GetJqlSegmentRequest jqlSegmentRequest
    ) {
        throw new RequestValidationException("deprecated");
    }

    /**
     * Returns one page of issue ids for the chart's segments, paged by the request's maxResults
     * and nextPageToken.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("segmentsIssues/ids")
    @JiraApi
    public CompletableFuture<Response> getSegmentIssuesEnhanced(@Context final HttpServletRequest httpServletRequest,
                                                                final GetSegmentsIssuesEnhancedRequest segmentsIssuesRequest) {
        // Params can only be parsed after the details future completes, so the rest of the handler
        // runs inside thenCompose.
        return impersonationRequestService.getUIMPDetails(httpServletRequest, segmentsIssuesRequest).thenCompose(details -> {
            final CustomChartsParams params = getParams(details, segmentsIssuesRequest.getParams(), CustomChartsParams.class);
            // A 400 is wrapped in a completed future so that this branch returns the same type as
            // the asynchronous service path.
            if (params == null) {
                return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
            }

            // The JQL is built asynchronously from the request and params, and only then is the
            // segment id query started; the service result becomes the body of a 200 response.
            return getJql(segmentsIssuesRequest, params, details).thenCompose(jql -> chartServiceV2
                    .getSegmentsIssueIds(segmentsIssuesRequest.getJsmFilter(), jql, segmentsIssuesRequest.getStructures(), params,
                            segmentsIssuesRequest.getMaxResults(), segmentsIssuesRequest.getNextPageToken(), details)
            ).thenApply(segmentIssueIdsPart -> Response.ok(segmentIssueIdsPart).build());
        });
    }

    /**
     * Fetches segment data for issues the caller already holds, so no JQL is built; the request's
     * issues and currentTime go straight to the service.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("segmentsIssues/bulk")
    @JiraApi
    @RequiredUIVersion("6.24.5")
    public CompletableFuture<Response> bulkFetchSegmentIssues(@Context final HttpServletRequest httpServletRequest,
                                                              final BulkFetchIssuesRequest bulkFetchIssuesRequest) {
        return impersonationRequestService.getUIMPDetails(httpServletRequest, bulkFetchIssuesRequest).thenCompose(details -> {
            String userId = details == null ? null : details.getUserId();

            final CustomChartsParams params = getParams(details, bulkFetchIssuesRequest.getParams(), CustomChartsParams.class);
            if (params == null) {
                return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
            }

            // The third service argument is passed as null for this endpoint.
            return chartServiceV2.bulkSegmentIssuesFetch(bulkFetchIssuesRequest.getIssues(), params, null,
                    bulkFetchIssuesRequest.getCurrentTime(), details)
                    .thenApply(segmentPart -> Response.ok(segmentPart).build());
        });
    }

    /**
     * Same flow as getSegmentIssuesEnhanced, but asks the service for the parent hierarchy of the
     * matching issues and also forwards the request's currentTime.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("segmentsIssues/parents")
    @JiraApi
    @RequiredUIVersion("6.24.6")
    public CompletableFuture<Response> getSegmentIssuesParentHierarchyEnhanced(@Context final HttpServletRequest httpServletRequest,
                                                                               final GetSegmentsIssuesEnhancedRequest segmentsIssuesRequest) {
        return impersonationRequestService.getUIMPDetails(httpServletRequest, segmentsIssuesRequest).thenCompose(details -> {
            final CustomChartsParams params = getParams(details, segmentsIssuesRequest.getParams(), CustomChartsParams.class);
            if (params == null) {
                return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
            }

            return getJql(segmentsIssuesRequest, params, details).thenCompose(jql -> chartServiceV2
                    .getIssueParentHierarchy(segmentsIssuesRequest.getJsmFilter(), jql, segmentsIssuesRequest.getStructures(), params,
                            segmentsIssuesRequest.getCurrentTime(), segmentsIssuesRequest.getMaxResults(),
                            segmentsIssuesRequest.getNextPageToken(), details)
            ).thenApply(segmentIssueIdsPart -> Response.ok(segmentIssueIdsPart).build());
        });
    }

    /**
     * Returns issue ids for a single segment of a single series; the series and segment must both
     * be resolvable from params before any query runs.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("jqlSegment/ids")
    @JiraApi
    public CompletableFuture<Response> getJqlSegmentIds(@Context final HttpServletRequest httpServletRequest,
                                                        final GetJqlSegmentEnhancedRequest jqlSegmentRequest) {

        return impersonationRequestService.getUIMPDetails(httpServletRequest, jqlSegmentRequest).thenCompose(details -> {
            final CustomChartsParams params = getParams(details, jqlSegmentRequest.getParams(), CustomChartsParams.class);
            if (params == null) {
                return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
            }

            // A seriesNumber of 1 selects series1; any other value, e.g. 2 or 0, selects series2.
            final com.obvoto.atlassian.confluence.common.model.customchart.Series series =
                    jqlSegmentRequest.getSeriesNumber() == 1 ? params.getSeries1() : params.getSeries2();
            // The selected series may be absent from params, for example series2 on a one-series
            // chart, and that case gets a 400.
            if (series == null) {
                return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
            }

            final String chartById = series.getChartById();
            // Finds the first configured Jira field whose id matches the series' chart-by id; with
            // no jiraFields list the result is empty.
            final Optional<ChartByField> chartBy = params.getJiraFields() == null
                    ? Optional.empty()
                    : params.getJiraFields().stream().filter(f -> f.getId().equals(chartById)).findFirst();
            // The request is rejected only when all three hold: the chart-by id is neither custom
            // JQL nor custom filter, it matches a configured Jira field, and that field is not an
            // SLA field. For example, a non-SLA field "status" found in jiraFields gives 400,
            // while an id with no matching field passes.
            if (!"custom-charts-custom-jql".equals(chartById) && !"custom-charts-custom-filter".equals(chartById) && chartBy.isPresent() && !paramsHelper.isSlaField(chartBy.get())) {
                return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
            }

            // The segment lookup below needs a segments configuration map, so a series without one
            // gets a 400.
            if (series.getSegmentsConfiguration() == null) {
                return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
            }
            // The request's segmentKey must be a key of that map; an unknown key yields null and
            // so a 400.
            SegmentDefinition segmentDefinition = series.getSegmentsConfiguration().get(jqlSegmentRequest.getSegmentKey());
            if (segmentDefinition == null) {
                return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
            }
            // The resolved series and segment definition go to the service together with the built
            // JQL, so it can narrow the query to that segment.
            return getJql(jqlSegmentRequest, params, details).thenCompose(jql -> chartServiceV2.getJqlSegmentIds(jqlSegmentRequest.getJsmFilter(),
                    jql, series, segmentDefinition, jqlSegmentRequest.getStructures(), params,
                    jqlSegmentRequest.getCurrentTime(), jqlSegmentRequest.getMaxResults(), jqlSegmentRequest.getNextPageToken(), details)
            ).thenApply(issueIdsPart -> Response.ok(issueIdsPart).build());
        });
    }

    /**
     * Bulk fetch for custom charts: the given issues are loaded against CustomChartsParams and the
     * request's currentTime, without building JQL.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("issues/bulk")
    @JiraApi
    public CompletableFuture<Response> bulkFetchIssues(@Context final HttpServletRequest httpServletRequest,
                                                       final BulkFetchIssuesRequest bulkFetchIssuesRequest) {
        return impersonationRequestService.getUIMPDetails(httpServletRequest, bulkFetchIssuesRequest).thenCompose(details -> {
            final CustomChartsParams params = getParams(details, bulkFetchIssuesRequest.getParams(), CustomChartsParams.class);
            if (params == null) {
                return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
            }

            return chartServiceV2.bulkIssuesFetch(bulkFetchIssuesRequest.getIssues(), params,
                    bulkFetchIssuesRequest.getCurrentTime(), details)
                    .thenApply(segmentPart -> Response.ok(segmentPart).build());
        });
    }

    /**
     * Returns one page of issue ids for a date segment, after checking that the id belongs to
     * series2's segments.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("date-segments/ids")
    @JiraApi
    public CompletableFuture<Response> getDateTimeSegmentIds(@Context final HttpServletRequest httpServletRequest,
                                                             final GetDateSegmentsEnhancedRequest segmentsRequest) {
        return impersonationRequestService.getUIMPDetails(httpServletRequest, segmentsRequest).thenCompose(details -> {
            final CustomChartsParams params = getParams(details, segmentsRequest.getParams(), CustomChartsParams.class);

            if (params == null) {
                return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
            }
            final String id = segmentsRequest.getId();
            // A null id passes this check and is forwarded unchanged, and a non-null id must match
            // a segment value (see checkDateSegmentId).
            if (!checkDateSegmentId(id, params)) {
                return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
            }

            return getJql(segmentsRequest, params, details).thenCompose(jql -> chartServiceV2
                    .getDateTimeSegmentIds(segmentsRequest.getJsmFilter(), jql, id, segmentsRequest.getStructures(), params,
                            segmentsRequest.getCurrentTime(), segmentsRequest.getMaxResults(), segmentsRequest.getNextPageToken(),
                            details)).thenApply(segmentPart -> Response.ok(segmentPart).build());
        });
    }

    /**
     * Bulk counterpart of getDateTimeSegmentIds: it applies the same id check, then loads the
     * given issues for that date segment without building JQL.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("date-segments/bulk")
    @JiraApi
    @RequiredUIVersion("6.24.6")
    public CompletableFuture<Response> bulkFetchDateSegments(@Context final HttpServletRequest httpServletRequest,
                                                             final BulkFetchDateSegmentsRequest bulkFetchDateSegmentRequest) {
        return impersonationRequestService.getUIMPDetails(httpServletRequest, bulkFetchDateSegmentRequest).thenCompose(details -> {
            String userId = details == null ? null : details.getUserId();

            final CustomChartsParams params = getParams(details, bulkFetchDateSegmentRequest.getParams(), CustomChartsParams.class);
            if (params == null) {
                return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
            }

            final String id = bulkFetchDateSegmentRequest.getId();
            if (!checkDateSegmentId(id, params)) {
                return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
            }

            return chartServiceV2.bulkDateSegmentsFetch(bulkFetchDateSegmentRequest.getIssues(), id, params,
                    bulkFetchDateSegmentRequest.getCurrentTime(), details)
                    .thenApply(segmentPart -> Response.ok(segmentPart).build());
        });
    }

    /**
     * Returns one page of issue ids for an issue list, applying the request's JSM filter, quick
     * filters and structures on top of the built query.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("issueList/issues/ids")
    @JiraApi
    public CompletableFuture<Response> getIssues(@Context final HttpServletRequest httpServletRequest,
                                                 final GetIssuesEnhancedRequest issuesRequest) {
        return impersonationRequestService.getUIMPDetails(httpServletRequest, issuesRequest).thenCompose(details -> {
            String userId = details == null ? null : details.getUserId();

            final IssueListParams params = getParams(details, issuesRequest.getParams(), IssueListParams.class);
            if (params == null) {
                return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
            }

            // Quick filters are restricted only when details exist, the caller is not an editor
            // and the user id is non-blank; for example, a non-editor with user id "u1" gets true,
            // and a request with no details gets false.
            boolean restrictQuickFilters = details != null && !details.isEditor() && StringUtils.isNotBlank(userId);
            // With IssueListParams the JQL result carries the query and its ORDER BY part
            // separately, and both are passed to the service.
            return getJql(issuesRequest, params, details).thenCompose(jqlResult -> chartServiceV2
                    .getIssueListIssueIds(issuesRequest.getJsmFilter(), issuesRequest.getQuickFilters(), restrictQuickFilters,
                            jqlResult.getOrderBy(), jqlResult.getJql(), issuesRequest.getStructures(), params, issuesRequest.getMaxResults(),
                            issuesRequest.getNextPageToken(), details)
            ).thenApply(segmentPart -> Response.ok(segmentPart).build());
        });
    }

    /**
     * Overload of bulkFetchIssues for issue lists, on its own path; it parses IssueListParams and
     * calls the service without a currentTime.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("issueList/issues/bulk")
    @JiraApi
    public CompletableFuture<Response> bulkFetchIssues(@Context final HttpServletRequest httpServletRequest,
                                                       final BulkFetchIssueListIssuesRequest bulkFetchIssueListIssuesRequest) {
        return impersonationRequestService.getUIMPDetails(httpServletRequest, bulkFetchIssueListIssuesRequest).thenCompose(details -> {
            final IssueListParams params = getParams(details, bulkFetchIssueListIssuesRequest.getParams(), IssueListParams.class);
            if (params == null) {
                return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
            }

            return chartServiceV2.bulkIssuesFetch(bulkFetchIssueListIssuesRequest.getIssues(), params, details)
                    .thenApply(segmentPart -> Response.ok(segmentPart).build());
        });
    }

    /**
     * Returns true for a null id; otherwise the id must equal the value of at least one segment in
     * any definition of series2's segments configuration. For example, id "q1" passes only if some
     * series2 segment has value "q1". Series2 and its configuration are read directly, so callers
     * rely on both being set.
     */
    private boolean checkDateSegmentId(String id, CustomChartsParams params) {
        return id == null || params.getSeries2().getSegmentsConfiguration().values().stream()
                .flatMap(segmentDefinition -> segmentDefinition.getSegments().stream())
                .filter(segmentData -> id.equals(segmentData.getValue()))
                .findFirst()
                .isPresent();
    }
}
