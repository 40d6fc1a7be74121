/*
 * Serves issue data to external callers: an issue's changelog, its worklogs, and chart data for a
 * JQL query sent as a count request. Each endpoint first passes the servlet request to the
 * external data service for validation. When that check fails, it answers 403 in an already
 * completed future and calls no other service. Otherwise it hands the parsed inputs to one service
 * and maps that service's future result into a 200 response. The class is a singleton, so all
 * requests share the injected services.
 */
package com.obvoto.atlassian.confluence.common.rest.v1;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.model.CountIssuesRequest;
import com.obvoto.atlassian.confluence.common.service.ChangelogService;
import com.obvoto.atlassian.confluence.common.service.ChartService;
import com.obvoto.atlassian.confluence.common.service.ExternalDataService;
import com.obvoto.atlassian.confluence.common.service.WorklogService;
import com.obvoto.microapp.platform.common.security.PublicApi;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.transaction.Transactional;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

@AnonymousAllowed
@AnonymousSiteAccess
@Named
@Singleton
@Transactional
@Path("external-data/issue")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class ExternalDataIssueResource {

    /**
     * Field-injected; volatile makes the reference set at injection visible to every request
     * thread of this singleton.
     */
    @Inject
    private volatile ExternalDataService externalDataService;
    @Inject
    private volatile ChangelogService changelogService;
    @Inject
    private volatile WorklogService worklogService;
    @Inject
    private volatile ChartService chartService;

    @PublicApi
    @GET
    @Path("{issueKey}/changelog")
    public CompletableFuture<Response> getIssueChangelog(
            @PathParam("issueKey") String issueKey,
            @QueryParam("fieldIds") String fieldIds,
            @Context HttpServletRequest request) {

        boolean valid = externalDataService.validateRequest(request);

        if (!valid) {
            // The 403 comes back as a completed future so the method keeps its async signature
            // while skipping the changelog lookup.
            return CompletableFuture.completedFuture(Response.status(Response.Status.FORBIDDEN).build());
        }

        // A blank or absent fieldIds gives an empty set. Otherwise the value is split on commas
        // without trimming, so "status,assignee,status" yields {status, assignee}, and "a, b"
        // yields "a" and " b".
        Set<String> fieldIdsSet = StringUtils.isBlank(fieldIds)
                ? Collections.emptySet()
                : Stream.of(fieldIds.split(",")).collect(Collectors.toSet());

        return changelogService.getIssueChangelogItemsForField(issueKey, fieldIdsSet)
                .thenApply(changelog -> Response.ok(changelog).build());
    }

    @PublicApi
    @GET
    @Path("{issueKey}/worklog")
    public CompletableFuture<Response> getIssueWorklog(
            @PathParam("issueKey") String issueKey,
            @QueryParam("startedAfter") Long startedAfter,
            @QueryParam("startedBefore") Long startedBefore,
            @Context HttpServletRequest request) {

        boolean valid = externalDataService.validateRequest(request);

        if (!valid) {
            return CompletableFuture.completedFuture(Response.status(Response.Status.FORBIDDEN).build());
        }

        // startedAfter and startedBefore stay null when omitted and are passed on unchanged.
        return worklogService.getIssueWorklogs(issueKey, startedAfter, startedBefore)
                .thenApply(worklogResponse -> Response.ok(worklogResponse).build());
    }

    @PublicApi
    @POST
    @Path("count")
    public CompletableFuture<Response> getIssueCount(
            @Context HttpServletRequest request,
            CountIssuesRequest countIssuesRequest) {

        // The JQL from the body also goes to validation as an extra parameter, a one-element array
        // under the key jql, so it is checked together with the request.
        boolean valid = externalDataService.validateRequest(
                request,
                Collections.singletonMap("jql", new String[]{countIssuesRequest.getJql()}));

        if (!valid) {
            return CompletableFuture.completedFuture(Response.status(Response.Status.FORBIDDEN).build());
        }

        // Only the JQL comes from the caller; the other arguments are fixed. The service's result,
        // despite the lambda's name, is the chart data returned as the body.
        return chartService
                .getData(null, countIssuesRequest.getJql(), true, null)
                .thenApply(worklogResponse -> Response.ok(worklogResponse).build());
    }
}
