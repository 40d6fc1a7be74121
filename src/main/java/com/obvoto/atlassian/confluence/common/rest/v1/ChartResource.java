/*
 * Serves JSON REST endpoints under the chart path that answer Jira chart, segment, count and
 * issue-list queries by delegating to ChartService, SmartLabelService and SimpleSearchService.
 * Every handler first resolves UIMPDetails from the HTTP request (and, for most POSTs, the request
 * body) through ImpersonationRequestService and reads the user id from them; null details are
 * treated as a caller with a null user id. Handlers with a params payload pass it through the
 * inherited getParams and answer 400 when that yields null, and most then build the query through
 * the inherited getJql before chaining the service call and wrapping its result in a 200 response.
 * All handlers but getSegmentsFromProperties return a CompletableFuture; that one blocks for the
 * details instead.
 */
package com.obvoto.atlassian.confluence.common.rest.v1;

import com.atlassian.confluence.api.service.accessmode.ReadOnlyAccessAllowed;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.client.jira.model.AutoCompleteResponse;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;
import com.obvoto.atlassian.confluence.common.exception.RequestValidationException;
import com.obvoto.atlassian.confluence.common.model.Chart;
import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.model.CountIssuesRequest;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.customchart.GetCustomTotalRequest;
import com.obvoto.atlassian.confluence.common.model.customchart.GetDateSegmentsRequest;
import com.obvoto.atlassian.confluence.common.model.customchart.GetJqlCountRequest;
import com.obvoto.atlassian.confluence.common.model.customchart.GetJqlSegmentRequest;
import com.obvoto.atlassian.confluence.common.model.customchart.GetSegmentsFromPropertiesRequest;
import com.obvoto.atlassian.confluence.common.model.customchart.GetSegmentsIssuesRequest;
import com.obvoto.atlassian.confluence.common.model.customchart.SegmentDefinition;
import com.obvoto.atlassian.confluence.common.model.customchart.Series;
import com.obvoto.atlassian.confluence.common.model.issuelist.GetIssuesRequest;
import com.obvoto.atlassian.confluence.common.model.issuelist.GetSmartLabelsRequest;
import com.obvoto.atlassian.confluence.common.model.issuelist.IssueListParams;
import com.obvoto.atlassian.confluence.common.rest.annotation.AllowedRole;
import com.obvoto.atlassian.confluence.common.rest.annotation.JiraApi;
import com.obvoto.atlassian.confluence.common.rest.annotation.Role;
import com.obvoto.atlassian.confluence.common.rest.common.AbstractChartResource;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.rest.exception.RestError;
import com.obvoto.atlassian.confluence.common.service.ChartService;
import com.obvoto.atlassian.confluence.common.service.ImpersonationRequestService;
import com.obvoto.atlassian.confluence.common.service.SimpleSearchService;
import com.obvoto.atlassian.confluence.common.service.v2.SmartLabelService;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * AnonymousAllowed and AnonymousSiteAccess let requests without a logged-in user reach these
 * endpoints, which is why each handler copes with null details. As a Singleton the instance is
 * shared by all requests, so it holds only the injected final services and no per-request state.
 */
@AnonymousAllowed
@AnonymousSiteAccess
@Named
@Singleton
@Path("chart")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class ChartResource extends AbstractChartResource {
    private final ChartService chartService;

    private final ImpersonationRequestService impersonationRequestService;

    /**
     * Decides whether a chart-by field is an SLA field; the jqlSegment and jqlCount handlers
     * reject any other matched Jira field.
     */
    private final ParamsHelper paramsHelper;

    private final SmartLabelService smartLabelService;

    /**
     * Kept here as well as handed to the superclass; used directly only by the POST count for the
     * shared-dashboard JQL path.
     */
    private final SimpleSearchService simpleSearchService;

    /**
     * Supplies the app type; only the value simple-search enables the filter-based JQL path in the
     * POST count.
     */
    private final ContextParameterService contextParameterService;

    @Inject
    public ChartResource(ChartService chartService,
                         ImpersonationRequestService impersonationRequestService,
                         ParamsHelper paramsHelper,
                         SmartLabelService smartLabelService,
                         SimpleSearchService simpleSearchService,
                         ContextParameterService contextParameterService) {
        // The superclass receives the same SimpleSearchService instance that this class stores, so
        // both share one collaborator.
        super(simpleSearchService);
        this.chartService = chartService;
        this.impersonationRequestService = impersonationRequestService;
        this.paramsHelper = paramsHelper;
        this.smartLabelService = smartLabelService;
        this.simpleSearchService = simpleSearchService;
        this.contextParameterService = contextParameterService;
    }

    /**
     * Legacy GET count taking raw JQL as a query parameter; only callers with no user id or with
     * editor rights still get data, others get a failed future.
     */
    @GET
    @JiraApi
    public CompletableFuture<Chart> countIssues(@Context HttpServletRequest httpServletRequest, @QueryParam("jql") String jql) throws JiraClientException {
        return impersonationRequestService.getUIMPDetails(httpServletRequest)
                .thenApply(details -> {
                    // Null details give a null user id, which skips the editor check below and
                    // queries as anonymous.
                    String userId = details == null ? null : details.getUserId();
                    // The exception is thrown inside thenApply, so it does not escape this method;
                    // the returned future completes exceptionally and getData is never called.
                    if (userId != null && !details.isEditor()) {
                        throw new RequestValidationException("deprecated");
                    }
                    return userId;
                })
                .thenCompose(userId -> chartService.getData(null, jql, false, userId));
    }

    /**
     * POST count that also accepts simple-search filters in place of plain JQL and passes an
     * enhanced-search flag to ChartService.getData.
     */
    @ReadOnlyAccessAllowed
    @POST
    @JiraApi
    public CompletableFuture<Response> countIssues(@Context HttpServletRequest request, CountIssuesRequest countIssuesRequest) throws JiraClientException {
        // Since && binds tighter than ||, this rejects a null body or a body where both jql and
        // the filters are null; one of the two is enough to proceed.
        if (countIssuesRequest == null || countIssuesRequest.getJql() == null && countIssuesRequest.getSimpleSearchFilters() == null) {
            return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
        }

        return impersonationRequestService.getUIMPDetails(request, countIssuesRequest)
                .thenApply(details -> details == null ? null : details.getUserId())
                .thenCompose(userId -> {
                    // The filters are turned into JQL only when the app is simple-search and the
                    // view is a shared dashboard; in that branch getJql combines the filters with
                    // the request JQL for the resolved user before getData runs.
                    boolean isSimpleSearchApp = "simple-search".equals(contextParameterService.getAppType());
                    if (isSimpleSearchApp && simpleSearchService.isSharedDashboardView()) {
                        return simpleSearchService.getJql(null, countIssuesRequest.getSimpleSearchFilters(),
                                        countIssuesRequest.getJql(), userId, false)
                                .thenCompose(jql -> chartService.getData(null, jql,
                                        BooleanUtils.isTrue(countIssuesRequest.getEnhancedSearch()), userId));
                    }
                    // Outside that branch the request JQL goes to getData as is and the filters
                    // are not consulted; a null enhancedSearch counts as false via
                    // BooleanUtils.isTrue.
                    return chartService.getData(null, countIssuesRequest.getJql(), BooleanUtils.isTrue(countIssuesRequest.getEnhancedSearch()), userId);
                }).thenApply(chart -> Response.ok(chart).build());
    }

    /**
     * Returns autocomplete data for the resolved user id, passed straight to
     * ChartService.getAutocompleteData; AllowedRole names EDITOR and SIMPLE_SEARCH as the roles
     * for this endpoint.
     */
    @GET
    @Path("autocompletedata")
    @JiraApi
    @AllowedRole({Role.EDITOR, Role.SIMPLE_SEARCH})
    public CompletableFuture<AutoCompleteResponse> autocompleteData(@Context HttpServletRequest httpServletRequest) throws JiraClientException {
        return impersonationRequestService.getUIMPDetails(httpServletRequest)
                .thenApply(details -> details == null ? null : details.getUserId())
                .thenCompose(chartService::getAutocompleteData);
    }

    /**
     * Returns a page of issues: params are resolved first, then getJql yields both the JQL and an
     * order-by, and both go to ChartService.getIssues with quick filters, structures and the
     * startAt/maxResults paging values.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("issues")
    @JiraApi
    public CompletableFuture<Response> getIssues(@Context HttpServletRequest httpServletRequest, GetIssuesRequest issueRequest) throws JiraClientException {
        return impersonationRequestService.getUIMPDetails(httpServletRequest, issueRequest)
                .thenCompose(details -> {
                    String userId = details == null ? null : details.getUserId();
                    IssueListParams params = getParams(details, issueRequest.getParams(), IssueListParams.class);
                    if (params == null) {
                        return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
                    }
                    // Quick filters are restricted only for a resolved non-editor with a non-blank
                    // user id; for example a viewer with id abc gives true, while null details or
                    // an editor give false.
                    boolean restrictQuickFilters = details != null && !details.isEditor() && StringUtils.isNotBlank(userId);
                    return getJql(issueRequest, params, details)
                            .thenCompose(jqlResult -> chartService.getIssues(issueRequest.getJsmFilter(),
                                    issueRequest.getQuickFilters(), restrictQuickFilters, jqlResult.getOrderBy(), jqlResult.getJql(),
                                    issueRequest.getStructures(), params, issueRequest.getStartAt(), issueRequest.getMaxResults(),
                                    details))
                            .thenApply(segmentPart -> Response.ok(segmentPart).build());
                });
    }

    /**
     * Returns the issues of custom-chart segments; the JQL from getJql is passed with the parent
     * hierarchy, current time, paging and cache context, and the full details rather than only the
     * user id.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("segmentsIssues")
    @JiraApi
    public CompletableFuture<Response> getSegmentIssues(@Context HttpServletRequest httpServletRequest, GetSegmentsIssuesRequest segmentsIssuesRequest) {
        return impersonationRequestService.getUIMPDetails(httpServletRequest, segmentsIssuesRequest)
                .thenCompose(details -> {
                    CustomChartsParams params = getParams(details, segmentsIssuesRequest.getParams(), CustomChartsParams.class);
                    if (params == null) {
                        return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
                    }
                    return getJql(segmentsIssuesRequest, params, details)
                            .thenCompose(jql -> chartService.getSegmentsIssues(segmentsIssuesRequest.getParentHierarchy(), segmentsIssuesRequest.getJsmFilter(),
                                    jql, segmentsIssuesRequest.getStructures(), params, segmentsIssuesRequest.getCurrentTime(),
                                    segmentsIssuesRequest.getStartAt(), segmentsIssuesRequest.getMaxResults(),
                                    segmentsIssuesRequest.getCacheContext(), details))
                            .thenApply(segmentPart -> Response.ok(segmentPart).build());
                });
    }

    /**
     * Unlike the other handlers this one blocks on get() until the details resolve, so a failed
     * lookup surfaces as ExecutionException and an interrupt as InterruptedException. It uses the
     * request JQL directly rather than getJql, and its 400 carries a RestError body with the
     * message Parameters missing.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("segmentsFromProperties")
    @JiraApi
    public Response getSegmentsFromProperties(@Context HttpServletRequest httpServletRequest, GetSegmentsFromPropertiesRequest propertiesRequest) throws JiraClientException, ExecutionException, InterruptedException {
        UIMPDetails details = impersonationRequestService.getUIMPDetails(httpServletRequest, propertiesRequest).get();
        String userId = details == null ? null : details.getUserId();
        CustomChartsParams params = getParams(details, propertiesRequest.getParams(), CustomChartsParams.class);
        if (params == null) {
            final RestError error = new RestError(Response.Status.BAD_REQUEST.getStatusCode(), "Parameters missing");
            return Response.status(Response.Status.BAD_REQUEST).entity(error).build();
        }
        // The service result is wrapped synchronously; valuesLeft and lastPropertyStartAt are
        // passed through with the paging values so the service can continue from an earlier page
        // of property values.
        return Response.ok(chartService.getSegmentsFromProperties(
                propertiesRequest.getJsmFilter(), propertiesRequest.getJql(), params, propertiesRequest.getCurrentTime(), propertiesRequest.getValuesLeft(),
                propertiesRequest.getLastPropertyStartAt(), propertiesRequest.getStartAt(), propertiesRequest.getMaxResults(), userId)).build();
    }

    /**
     * Returns one page of issues for a single named segment of a series; the series, chart-by
     * field and segment key are all checked before any JQL is built.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("jqlSegment")
    @JiraApi
    public CompletableFuture<Response> getJqlSegment(@Context HttpServletRequest httpServletRequest, GetJqlSegmentRequest jqlSegmentRequest) {
        return impersonationRequestService.getUIMPDetails(httpServletRequest, jqlSegmentRequest)
                .thenCompose(details -> {
                    CustomChartsParams params = getParams(details, jqlSegmentRequest.getParams(), CustomChartsParams.class);
                    if (params == null) {
                        return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
                    }
                    // A seriesNumber of 1 selects series1; any other value, such as 2 or 0,
                    // selects series2.
                    Series series = jqlSegmentRequest.getSeriesNumber() == 1 ? params.getSeries1() : params.getSeries2();
                    String chartById = series.getChartById();
                    // Finds the Jira field whose id equals the series chart-by id; with no field
                    // list, or no match, the Optional stays empty.
                    Optional<ChartByField> chartBy = params.getJiraFields() == null ? Optional.empty() : params.getJiraFields().stream().filter(f -> f.getId().equals(chartById)).findFirst();
                    // The custom-jql and custom-filter chart-by ids skip the field check. For any
                    // other id, a matched field that is not an SLA field gives 400, while an id
                    // with no matching field passes, since the check needs a present field.
                    if (!"custom-charts-custom-jql".equals(chartById) && !"custom-charts-custom-filter".equals(chartById)) {
                        if (chartBy.isPresent() && !paramsHelper.isSlaField(chartBy.get())) {
                            return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
                        }
                    }
                    // Without a segments configuration there is nothing to look the key up in, so
                    // the request is rejected before the lookup below.
                    if (series.getSegmentsConfiguration() == null) {
                        return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
                    }
                    // The segment key must name an entry in the series configuration map; an
                    // unknown key yields null and a 400.
                    SegmentDefinition segmentDefinition = series.getSegmentsConfiguration().get(jqlSegmentRequest.getSegmentKey());
                    if (segmentDefinition == null) {
                        return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
                    }

                    return getJql(jqlSegmentRequest, params, details)
                            .thenCompose(jql -> chartService.getJqlSegment(jqlSegmentRequest.getJsmFilter(), jql, series, segmentDefinition,
                                    jqlSegmentRequest.getStructures(), params, jqlSegmentRequest.getCurrentTime(),
                                    jqlSegmentRequest.getStartAt(), jqlSegmentRequest.getMaxResults(), details))
                            .thenApply(segmentPart -> Response.ok(segmentPart).build());
                });
    }

    /**
     * Counts issues in one segment, applying the same series, chart-by and segment-key checks as
     * jqlSegment; it takes no paging values but passes the enhanced-search flag, where null counts
     * as false.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("jqlCount")
    @JiraApi
    public CompletableFuture<Response> countJqlIssues(@Context HttpServletRequest httpServletRequest, GetJqlCountRequest jqlCountRequest) throws JiraClientException {
        return impersonationRequestService.getUIMPDetails(httpServletRequest, jqlCountRequest)
                .thenCompose(details -> {
                    CustomChartsParams params = getParams(details, jqlCountRequest.getParams(), CustomChartsParams.class);
                    if (params == null) {
                        return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
                    }
                    Series series = jqlCountRequest.getSeriesNumber() == 1 ? params.getSeries1() : params.getSeries2();
                    String chartById = series.getChartById();
                    Optional<ChartByField> chartBy = params.getJiraFields() == null ? Optional.empty() : params.getJiraFields().stream().filter(f -> f.getId().equals(chartById)).findFirst();
                    if (!"custom-charts-custom-jql".equals(chartById) && !"custom-charts-custom-filter".equals(chartById)) {
                        if (chartBy.isPresent() && !paramsHelper.isSlaField(chartBy.get())) {
                            return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
                        }
                    }
                    if (series.getSegmentsConfiguration() == null) {
                        return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
                    }
                    SegmentDefinition segmentDefinition = series.getSegmentsConfiguration().get(jqlCountRequest.getSegmentKey());
                    if (segmentDefinition == null) {
                        return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
                    }

                    // The resolved segment definition and series go to getJqlCount together with
                    // the generated JQL, so the count follows that segment's own definition.
                    return getJql(jqlCountRequest, params, details)
                            .thenCompose(jql -> chartService.getJqlCount(jqlCountRequest.getJsmFilter(), jql, series,
                                    segmentDefinition, jqlCountRequest.getStructures(),
                                    BooleanUtils.isTrue(jqlCountRequest.getEnhancedSearch()), params, details))
                            .thenApply(chart -> Response.ok(chart).build());
                });
    }

    /**
     * Returns a custom total over the chart; restrictedSegmentKeys and the enhanced-search flag
     * are passed through to ChartService.getCustomTotal.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("custom-total")
    @JiraApi
    public CompletableFuture<Response> getCustomTotalCount(@Context HttpServletRequest httpServletRequest, GetCustomTotalRequest customTotalRequest) throws JiraClientException {
        return impersonationRequestService.getUIMPDetails(httpServletRequest, customTotalRequest)
                .thenCompose(details -> {
                    CustomChartsParams params = getParams(details, customTotalRequest.getParams(), CustomChartsParams.class);
                    if (params == null) {
                        return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
                    }
                    // Only series1 is required here: a missing series1 or a series1 without a
                    // segments configuration gives 400 before any JQL is built.
                    if (params.getSeries1() == null || params.getSeries1().getSegmentsConfiguration() == null) {
                        return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
                    } else {
                        return getJql(customTotalRequest, params, details)
                                .thenCompose(jql -> chartService.getCustomTotal(customTotalRequest.getJsmFilter(), jql,
                                        customTotalRequest.getStructures(), customTotalRequest.getRestrictedSegmentKeys(),
                                        BooleanUtils.isTrue(customTotalRequest.getEnhancedSearch()), params, details))
                                .thenApply(chart -> Response.ok(chart).build());
                    }
                });
    }

    /**
     * Returns a page of date/time segment data; an optional id narrows the result and is passed to
     * the service unchanged.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("date-segments")
    @JiraApi
    public CompletableFuture<Response> getDateTimeSegments(@Context HttpServletRequest httpServletRequest, GetDateSegmentsRequest segmentsRequest) {
        return impersonationRequestService.getUIMPDetails(httpServletRequest, segmentsRequest)
                .thenCompose(details -> {
                            CustomChartsParams params = getParams(details, segmentsRequest.getParams(), CustomChartsParams.class);
                            if (params == null) {
                                return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
                            }
                            // A null id skips the validation below and goes to the service as
                            // null.
                            String id = segmentsRequest.getId();

                            // A non-null id must equal the value of some segment inside the
                            // segment definitions of series2; for example id q1 passes only if one
                            // of those segments has value q1, otherwise the answer is 400.
                            if (id != null && !params.getSeries2().getSegmentsConfiguration().values().stream()
                                    .flatMap(segmentDefinition -> segmentDefinition.getSegments().stream())
                                    .filter(segmentData -> id.equals(segmentData.getValue()))
                                    .findFirst()
                                    .isPresent()) {
                                return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
                            }

                            return getJql(segmentsRequest, params, details).
                                    thenCompose(jql -> chartService.getDateTimeSegments(segmentsRequest.getJsmFilter(), jql, id, segmentsRequest.getStructures(), params,
                                            segmentsRequest.getCurrentTime(), segmentsRequest.getStartAt(), segmentsRequest.getMaxResults(), details))
                                    .thenApply(segmentPart -> Response.ok(segmentPart).build());
                        }
                );
    }

    /**
     * Resolves smart labels for given issue ids using the label definitions from the issue-list
     * params; no JQL is built on this path.
     */
    @ReadOnlyAccessAllowed
    @POST
    @Path("smart-labels")
    @JiraApi
    public CompletableFuture<Response> getSmartLabels(@Context HttpServletRequest httpServletRequest, GetSmartLabelsRequest smartLabelsRequest) throws JiraClientException {
        return impersonationRequestService.getUIMPDetails(httpServletRequest, smartLabelsRequest)
                .thenCompose(details -> {
                    String userId = details == null ? null : details.getUserId();
                    IssueListParams params = getParams(details, smartLabelsRequest.getParams(), IssueListParams.class);
                    if (params == null) {
                        return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
                    }
                    // CollectionUtils.isEmpty treats null and empty alike, so a missing or empty
                    // label list or issue-id list gets 400 with an explanatory RestError body.
                    if (smartLabelsRequest == null
                            || CollectionUtils.isEmpty(params.getSmartLabels())
                            || CollectionUtils.isEmpty(smartLabelsRequest.getIssueIds())) {
                        return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST)
                                .entity(new RestError(Response.Status.BAD_REQUEST.getStatusCode(), "smartLabels and issueIds must not be empty")).build());
                    }
                    // The labels are computed for the resolved user id and the service result is
                    // wrapped in a 200 response once its future completes.
                    return smartLabelService.getSmartLabelsForIssues(params.getSmartLabels(), smartLabelsRequest.getIssueIds(), userId)
                            .thenApply(response -> Response.ok(response).build());
                });
    }
}
