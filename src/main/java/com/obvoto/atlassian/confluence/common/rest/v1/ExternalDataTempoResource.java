/*
 * Forwards Tempo data requests from external callers: worklogs for a set of issue ids in plain or
 * extended form, memberships for account ids, and accounts by Tempo account id. Every handler
 * turns its id set into a String array and passes it to the external data service's validation
 * under a named key. When validation fails, the handler answers 403 before any Tempo call.
 * Accepted requests go to the Tempo service along with the user key read from the context holder,
 * and the result is wrapped in a 200 response. Optional Boolean query flags are read with
 * BooleanUtils.isTrue, so an absent flag counts as false.
 */
package com.obvoto.atlassian.confluence.common.rest.v1;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.model.tempo.TempoAccountsRequest;
import com.obvoto.atlassian.confluence.common.model.tempo.TempoMembershipsRequest;
import com.obvoto.atlassian.confluence.common.model.tempo.TempoWorklogsRequest;
import com.obvoto.atlassian.confluence.common.service.ExternalDataService;
import com.obvoto.atlassian.confluence.common.service.TempoService;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.security.PublicApi;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.transaction.Transactional;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.BooleanUtils;

@AnonymousAllowed
@AnonymousSiteAccess
@Named
@Singleton
@Transactional
@Path("external-data/tempo")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class ExternalDataTempoResource {

    /**
     * Field-injected and volatile, so request threads of this singleton see the injected
     * references.
     */
    @Inject
    private volatile ExternalDataService externalDataService;
    @Inject
    private volatile TempoService tempoService;
    /**
     * Supplies the current request context, whose user key is passed to every Tempo call in this
     * class.
     */
    @Inject
    private volatile ContextHolder contextHolder;

    @PublicApi
    @POST
    @Path("worklog")
    public CompletableFuture<Response> getWorklogs(
            Set<Long> issueIds,
            @QueryParam("fromDate") String fromDate,
            @QueryParam("toDate") String toDate,
            @QueryParam("includeAuthorUrl") Boolean includeAuthorUrl,
            @Context HttpServletRequest request) {

        // The body set is converted for validation, so {10, 42} is checked as the strings "10" and
        // "42" under issueIds, in the set's iteration order.
        boolean valid = externalDataService.validateRequest(request,
                Collections.singletonMap("issueIds", issueIds.stream().map(Object::toString).toArray(String[]::new)));

        if (!valid) {
            return CompletableFuture.completedFuture(Response.status(Response.Status.FORBIDDEN).build());
        }

        // BooleanUtils.isTrue maps null and false to false, so the author URL is requested only
        // when includeAuthorUrl=true is sent.
        return tempoService.getWorklogs(issueIds, fromDate, toDate, BooleanUtils.isTrue(includeAuthorUrl), contextHolder.getContext().getUserKey())
                .thenApply(worklog -> Response.ok(worklog).build());
    }

    @PublicApi
    @POST
    @Path("worklog/extended")
    public CompletableFuture<Response> getWorklogsWithTeams(
            TempoWorklogsRequest worklogsRequest,
            @QueryParam("fromDate") String fromDate,
            @QueryParam("toDate") String toDate,
            @QueryParam("includeAuthorUrl") Boolean includeAuthorUrl,
            @Context HttpServletRequest request) {

        // A missing body or id list becomes an empty set. Validation then sees an empty issueIds
        // array, and the service gets an empty set rather than null.
        Set<Long> issueIds = worklogsRequest == null || worklogsRequest.getIssueIds() == null ?
                Collections.emptySet() :
                worklogsRequest.getIssueIds();

        boolean valid = externalDataService.validateRequest(request,
                Collections.singletonMap("issueIds", issueIds.stream().map(Object::toString).toArray(String[]::new)));

        if (!valid) {
            return CompletableFuture.completedFuture(Response.status(Response.Status.FORBIDDEN).build());
        }

        return tempoService.getExtendedWorklogs(issueIds, fromDate, toDate, BooleanUtils.isTrue(includeAuthorUrl), contextHolder.getContext().getUserKey())
                .thenApply(worklog -> Response.ok(worklog).build());
    }

    @PublicApi
    @POST
    @Path("membership")
    public CompletableFuture<Response> getMemberships(
            TempoMembershipsRequest membershipsRequest,
            @Context HttpServletRequest request) {

        // Same defaulting as the extended worklog endpoint: an absent body or accountIds list
        // yields an empty set. Account ids are already strings, so they go to validation as they
        // are.
        Set<String> accountIds = membershipsRequest == null || membershipsRequest.getAccountIds() == null ?
                Collections.emptySet() :
                membershipsRequest.getAccountIds();

        boolean valid = externalDataService.validateRequest(request,
                Collections.singletonMap("accountIds", accountIds.toArray(new String[0])));

        if (!valid) {
            return CompletableFuture.completedFuture(Response.status(Response.Status.FORBIDDEN).build());
        }

        return tempoService.getMemberships(accountIds, contextHolder.getContext().getUserKey())
                .thenApply(memberships -> Response.ok(memberships)
                        .build());
    }

    @PublicApi
    @POST
    @Path("account")
    public CompletableFuture<Response> getAccounts(
            TempoAccountsRequest accountsRequest,
            @QueryParam("includeLeadUrl") Boolean includeLeadUrl,
            @Context HttpServletRequest request) {

        // An absent body or id list again becomes an empty set. The Long ids are converted to
        // strings for validation under tempoAccountIds.
        Set<Long> tempoAccountIds = accountsRequest == null || accountsRequest.getTempoAccountIds() == null ?
                Collections.emptySet() :
                accountsRequest.getTempoAccountIds();

        boolean valid = externalDataService.validateRequest(request,
                Collections.singletonMap("tempoAccountIds", tempoAccountIds.stream().map(Object::toString).toArray(String[]::new)));

        if (!valid) {
            return CompletableFuture.completedFuture(Response.status(Response.Status.FORBIDDEN).build());
        }

        // The lead URL flag comes last here, after the user key; in the worklog calls the flag
        // comes before it.
        return tempoService.getAccounts(tempoAccountIds, contextHolder.getContext().getUserKey(), BooleanUtils.isTrue(includeLeadUrl))
                .thenApply(memberships -> Response.ok(memberships).build());
    }
}
