/*
 * Returns the Xray test run statuses from Jira to a caller whose impersonation details point at a
 * custom charts macro that charts by an Xray test run status field. The details give the macro's
 * parameters and user id, and the fields of both series are resolved for that user. The statuses
 * are fetched through the Jira client only when one of those fields passes the XRayUtils check;
 * otherwise the future ends exceptionally.
 */
package com.obvoto.atlassian.common.server.rest.v1;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.XrayTestStatus;
import com.obvoto.atlassian.confluence.common.fields.JiraFields;
import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.rest.exception.NotAllowedException;
import com.obvoto.atlassian.confluence.common.service.ImpersonationRequestService;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.utils.XRayUtils;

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
import javax.ws.rs.core.Context;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

@AnonymousAllowed
@AnonymousSiteAccess
@Named
@Singleton
@Path("external-data/xray")
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
public class ExternalDataXRayStatusesResource {

    private final ImpersonationRequestService impersonationRequestService;
    private final JiraClient jiraClient;
    private final JiraFieldService jiraFieldService;

    @Inject
    public ExternalDataXRayStatusesResource(
            final ImpersonationRequestService impersonationRequestService,
            final JiraClient jiraClient,
            final JiraFieldService jiraFieldService
    ) {
        this.impersonationRequestService = impersonationRequestService;
        this.jiraClient = jiraClient;
        this.jiraFieldService = jiraFieldService;
    }

    /**
     * This method carries no role annotation, unlike the teams endpoint.
     */
    @GET
    @Path("/statuses")
    @Produces(APPLICATION_JSON)
    public CompletableFuture<List<XrayTestStatus>> getXrayTestRunStatuses(
            @Context final HttpServletRequest httpServletRequest
    ) {
        return impersonationRequestService.getUIMPDetails(httpServletRequest)
                .thenApply(details -> {
                    // Missing details yield null, and the Jira client is then asked for statuses
                    // with a null user id.
                    if (details == null) {
                        return null;
                    }

                    // Fields are resolved with the same user id that later fetches the statuses,
                    // so the check and the fetch see the same user.
                    final CustomChartsParams customChartsParams = details.getMacroDetails().getMacroParams(CustomChartsParams.class);
                    final JiraFields jiraFields = jiraFieldService.getFieldsAndMatchSameFields(customChartsParams, details.getUserId());
                    // Holds the resolved fields of the two series. A series that is absent, has a
                    // blank id or names a field unknown to the field list contributes nothing, so
                    // a macro with neither series set always fails the check.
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

                    // Access depends solely on XRayUtils deciding that at least one collected
                    // field is a test run status field; with none, NotAllowedException fails the
                    // future before the Jira client is called.
                    final boolean needsXrayStatuses = chartByFields.stream().anyMatch(XRayUtils::isXrayTestRunStatusField);
                    if (!needsXrayStatuses) {
                        throw new NotAllowedException();
                    }

                    return details.getUserId();
                })
                .thenCompose(userId -> jiraClient.getXrayStatuses(userId));
    }

}
