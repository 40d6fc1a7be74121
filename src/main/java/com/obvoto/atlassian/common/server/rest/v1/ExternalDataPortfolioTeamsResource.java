/*
 * Returns a page of teams to a caller whose impersonation details point at a custom charts macro
 * that charts by a team field. The request's impersonation details supply the macro's parameters
 * and the user id, and the fields of both chart series are resolved against the Jira fields for
 * that user. Only if one of them is a team field does the portfolio team service load the
 * requested page; any other macro configuration ends the future exceptionally.
 */
package com.obvoto.atlassian.common.server.rest.v1;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.client.jira.model.Team;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;
import com.obvoto.atlassian.confluence.common.fields.JiraFields;
import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.rest.annotation.AllowedRole;
import com.obvoto.atlassian.confluence.common.rest.exception.NotAllowedException;
import com.obvoto.atlassian.confluence.common.service.ImpersonationRequestService;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.PortfolioTeamService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;

import static com.obvoto.atlassian.confluence.common.rest.annotation.Role.CUSTOM_CHARTS;
import static com.obvoto.atlassian.confluence.common.rest.annotation.Role.ISSUE_LIST;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

@AnonymousAllowed
@AnonymousSiteAccess
@Named
@Singleton
@Path("external-data/teams")
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
public class ExternalDataPortfolioTeamsResource {

    private final ImpersonationRequestService impersonationRequestService;
    private final JiraFieldService jiraFieldService;
    private final PortfolioTeamService portfolioTeamService;

    @Inject
    public ExternalDataPortfolioTeamsResource(
            final ImpersonationRequestService impersonationRequestService,
            final JiraFieldService jiraFieldService,
            final PortfolioTeamService portfolioTeamService
    ) {
        this.impersonationRequestService = impersonationRequestService;
        this.jiraFieldService = jiraFieldService;
        this.portfolioTeamService = portfolioTeamService;
    }

    /**
     * page is a primitive int, so under JAX-RS rules a request without the page parameter gets 0;
     * the value is passed unchanged to the team service.
     */
    @AllowedRole(value = {CUSTOM_CHARTS, ISSUE_LIST})
    @GET
    public CompletableFuture<List<Team>> getTeams(
            @Context final HttpServletRequest httpServletRequest,
            @QueryParam("page") final int page
    ) throws JiraClientException {
        return impersonationRequestService.getUIMPDetails(httpServletRequest)
                .thenApply(details -> {
                    // Without details this stage yields null, and the next stage still calls the
                    // team service with a null user id.
                    if (details == null) {
                        return null;
                    }

                    // The macro's parameters are bound to the custom charts parameter type, and
                    // its two series are what decide access below.
                    final CustomChartsParams customChartsParams = details.getMacroDetails().getMacroParams(CustomChartsParams.class);
                    final JiraFields jiraFields = jiraFieldService.getFieldsAndMatchSameFields(customChartsParams, details.getUserId());
                    // Collects the resolved fields of series 1 and series 2. A series that is
                    // absent, has a blank id, or has an id the field list does not know adds
                    // nothing.
                    final Set<ChartByField> chartByFields = new HashSet<>();
                    if (customChartsParams.getSeries1() != null && isNotBlank(customChartsParams.getSeries1().getChartById())) {
                        final ChartByField chartByField = jiraFields.getByIdOrNull(customChartsParams.getSeries1().getChartById());
                        if (chartByField != null) {
                            chartByFields.add(chartByField);
                        }
                    }
                    if (customChartsParams.getSeries2() != null && isNotBlank(customChartsParams.getSeries2().getChartById())) {
                        final ChartByField chartByField = jiraFields.getByIdOrNull(customChartsParams.getSeries2().getChartById());
                        if (chartByField != null) {
                            chartByFields.add(chartByField);
                        }
                    }

                    // Teams are only served when the macro charts by a team field
                    final boolean needsTeams = chartByFields.stream().anyMatch(chartByField -> chartByField.getSchema() != null && "com.atlassian.teams:rm-teams-custom-field-team".equals(chartByField.getSchema().getCustom()));
                    // Throwing here completes the returned future exceptionally, so the team
                    // service is never called. For example, a macro whose two series chart by
                    // fields whose schema custom type is not the team type gets this error, while
                    // one with series 2 on a team field passes.
                    if (!needsTeams) {
                        throw new NotAllowedException();
                    }

                    // Only the user id travels on; the team service loads the page for that user.
                    return details.getUserId();
                })
                .thenCompose(userId -> portfolioTeamService.getTeams(userId, page));
    }

}
