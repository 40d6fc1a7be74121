/*
 * Provides the TempoClient bean for the server deployment on the same AbstractServerClient base as
 * the Jira client. It shares the application-link, JSON mapping, anonymous-request and user
 * services injected here, so any Tempo REST call can use the same authenticated and anonymous
 * request helpers through those inherited fields. It is a singleton, so one instance and one set
 * of these services serve every caller.
 */
package com.obvoto.atlassian.confluence.server.client;

import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.user.UserManager;
import com.obvoto.atlassian.common.server.service.JsonMapperService;
import com.obvoto.atlassian.confluence.common.client.jira.ClientUtils;
import com.obvoto.atlassian.confluence.common.client.tempo.TempoClient;
import com.obvoto.atlassian.confluence.common.client.tempo.model.account.TempoAccountSearchRequest;
import com.obvoto.atlassian.confluence.common.client.tempo.model.account.TempoAccountSearchResponse;
import com.obvoto.atlassian.confluence.common.client.tempo.model.membership.TempoMembershipSearchRequest;
import com.obvoto.atlassian.confluence.common.client.tempo.model.membership.TempoMembershipSearchResponse;
import com.obvoto.atlassian.confluence.common.client.tempo.model.worklog.TempoWorklogsResponse;
import com.obvoto.atlassian.confluence.server.service.NonAuthenticatedRequestService;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.NotImplementedException;

@Named
@Singleton
public class TempoServerClient extends AbstractServerClient implements TempoClient {
    /**
     * Injects the same six shared services as the Jira client, without the async utilities and
     * group manager that only the Jira client reads.
     */
    @Inject
    public TempoServerClient(
            ApplicationLinkService applicationLinkService,
            ClientUtils clientUtils,
            JsonMapperService jsonMapperService, NonAuthenticatedRequestService nonAuthenticatedRequestService,
            UserManager userManager,
            com.atlassian.sal.api.user.UserManager userSalManager
    ) {
        // Hands the link, mapping, anonymous-request and both user services to the base class,
        // which holds them as inherited fields for the request helpers. The order of arguments
        // differs from the constructor's own parameter order, so a new dependency must be placed
        // to match the base constructor's signature.
        super(applicationLinkService, clientUtils, jsonMapperService, nonAuthenticatedRequestService, userManager, userSalManager);
    }

    @Override
    public CompletableFuture<TempoWorklogsResponse> getWorklogs(final Set<Long> issueIds, final String fromDate, final String toDate, final String userId, final int startAt, final int maxResults) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<TempoMembershipSearchResponse> getMemberships(final TempoMembershipSearchRequest searchRequest, final String userId, final int startAt,
                                                                           final int maxResults) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<TempoAccountSearchResponse> getAccounts(final TempoAccountSearchRequest searchRequest, final String userId, final int startAt, final int maxResults) {
        throw new NotImplementedException((String) null);
    }
}
