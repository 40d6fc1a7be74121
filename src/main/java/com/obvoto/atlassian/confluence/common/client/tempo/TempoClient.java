package com.obvoto.atlassian.confluence.common.client.tempo;

import com.obvoto.atlassian.confluence.common.client.tempo.model.account.TempoAccountSearchRequest;
import com.obvoto.atlassian.confluence.common.client.tempo.model.account.TempoAccountSearchResponse;
import com.obvoto.atlassian.confluence.common.client.tempo.model.membership.TempoMembershipSearchRequest;
import com.obvoto.atlassian.confluence.common.client.tempo.model.membership.TempoMembershipSearchResponse;
import com.obvoto.atlassian.confluence.common.client.tempo.model.worklog.TempoWorklogsResponse;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Asynchronous Tempo queries. Each paged method takes startAt and limit last, and its response
 * extends PaginatedResponse.
 */
public interface TempoClient {

    /**
     * Find worklogs for chart rendering.
     *
     * @param groupKeys     keys for group filtering
     * @param fromDate      start date
     * @param toDate        end date
     * @param filterName    name of jira filter on which worklogs are queried
     * @param startAt       record from which pageable search starts
     * @param limit         limit of returned results
     * @return              paginated tempo result
     */
    CompletableFuture<TempoWorklogsResponse> getWorklogs(Set<Long> groupKeys, String fromDate, String toDate, String filterName, int startAt, int limit);

    /**
     * Find memberships for which worklogs for chart rendering are calculated.
     *
     * @param request       search request
     * @param filterName    name of jira filter on which worklogs are queried
     * @param startAt       record from which pageable search starts
     * @param limit         limit of returned results
     * @return              paginated tempo result
     */
    CompletableFuture<TempoMembershipSearchResponse> getMemberships(TempoMembershipSearchRequest request, String filterName, int startAt, int limit);

    /**
     * Find accounts for which worklogs for chart rendering are calculated.
     *
     * @param request       search request
     * @param filterName    name of jira filter on which worklogs are queried
     * @param startAt       record from which pageable search starts
     * @param limit         limit of returned results
     * @return              paginated tempo result
     */
    CompletableFuture<TempoAccountSearchResponse> getAccounts(TempoAccountSearchRequest request, String filterName, int startAt, int limit);
}
