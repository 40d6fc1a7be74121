/*
 * Lists fields, field options and saved filters through the Jira field and filter services. The
 * POST field lookup first obtains UIMP details for the request. It then picks where to read macro
 * parameters from, based on the app type and on whether the caller is an editor, and returns 400
 * when no parameters result. The user id from those details, or null when there are none, is
 * passed to the field services. The GET endpoints carry AllowedRole annotations, and the POST
 * endpoint is allowed in read-only access mode.
 */
package com.obvoto.atlassian.confluence.common.rest.v1;

import com.atlassian.confluence.api.service.accessmode.ReadOnlyAccessAllowed;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;
import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.model.MacroParams;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.issuelist.IssueListParams;
import com.obvoto.atlassian.confluence.common.rest.annotation.AllowedRole;
import com.obvoto.atlassian.confluence.common.rest.annotation.JiraApi;
import com.obvoto.atlassian.confluence.common.rest.annotation.Role;
import com.obvoto.atlassian.confluence.common.service.ImpersonationRequestService;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JiraFilterService;
import com.obvoto.atlassian.confluence.common.service.impl.MacroParamsService;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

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

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AnonymousAllowed
@AnonymousSiteAccess
@Named
@Singleton
@Path("field")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class JiraFieldsResource {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraFieldsResource.class);

    private final ContextParameterService contextParameterService;
    private final ImpersonationRequestService impersonationRequestService;
    private final JiraFieldService jiraFieldService;
    private final JiraFilterService jiraFilterService;
    private final MacroParamsService macroParamsService;

    @Inject
    public JiraFieldsResource(ImpersonationRequestService impersonationRequestService,
                              ContextParameterService contextParameterService,
                              JiraFieldService jiraFieldService,
                              MacroParamsService macroParamsService,
                              JiraFilterService jiraFilterService) {
        this.impersonationRequestService = impersonationRequestService;
        this.contextParameterService = contextParameterService;
        this.jiraFieldService = jiraFieldService;
        this.macroParamsService = macroParamsService;
        this.jiraFilterService = jiraFilterService;
    }

    /**
     * Calls the service with null and returns the field set directly as the JSON body, with no
     * Response wrapper.
     */
    @AllowedRole({Role.EDITOR, Role.SIMPLE_SEARCH})
    @GET
    @JiraApi
    public CompletableFuture<Set<ChartByField>> getFields() throws InterruptedException {
        return jiraFieldService.getFields(null);
    }

    @ReadOnlyAccessAllowed
    @POST
    @JiraApi
    public CompletableFuture<Response> getFields(@Context HttpServletRequest request) throws InterruptedException {

        // thenCompose lets the lambda return another future, so both the early 400 and the field
        // lookup are futures.
        return impersonationRequestService.getUIMPDetails(request)
                .thenCompose(details -> {
                    MacroParams params = null;

                    // No UIMP details means no user id, and the field lookup then runs with null.
                    String userId = details == null ? null : details.getUserId();

                    try {

                        // The app type decides the parameter class. Any app type other than
                        // issue-list and custom-charts leaves params null and ends in 400.
                        if ("issue-list".equals(contextParameterService.getAppType())) {
                            // With no details, or for an editor, parameters are read from the
                            // request body; otherwise they come from the macro details held in the
                            // UIMP details.
                            params = details == null || details.isEditor() ?
                                    macroParamsService.readMacroParams(request.getInputStream(), IssueListParams.class) :
                                    details.getMacroDetails().getMacroParams(IssueListParams.class);
                        } else if ("custom-charts".equals(contextParameterService.getAppType())) {
                            params = details == null || details.isEditor() ?
                                    macroParamsService.readMacroParams(request.getInputStream(), CustomChartsParams.class) :
                                    details.getMacroDetails().getMacroParams(CustomChartsParams.class);
                        }

                    } catch (IOException e) {
                        // A body that cannot be read or parsed is only logged; params stays null,
                        // so the request ends as 400 below.
                        LOGGER.error(String.format("Cannot deserialize macro params for type: %s", contextParameterService.getAppType()), e);
                    }

                    if (params == null) {
                        return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
                    }

                    return jiraFieldService.getFields(params, userId)
                            .thenApply(jiraFields -> Response.ok(jiraFields).build());
                });
    }

    @AllowedRole({Role.EDITOR, Role.SIMPLE_SEARCH})
    @GET
    @Path("option")
    @JiraApi
    public CompletableFuture<Response> getFieldOptions(@Context HttpServletRequest httpServletRequest,
                                                       @QueryParam("fieldName") String fieldName,
                                                       @QueryParam("fieldValue") String fieldValue) throws JiraClientException {

        // A blank or missing fieldName is rejected with 400 before UIMP details are fetched.
        if (StringUtils.isBlank(fieldName)) {
            return CompletableFuture.completedFuture(Response.status(Response.Status.BAD_REQUEST).build());
        }

        // The UIMP details are reduced to a user id, null when absent, which is then passed with
        // the field name and value to the option lookup.
        return impersonationRequestService.getUIMPDetails(httpServletRequest)
                .thenApply(uimpDetails -> uimpDetails == null ? null : uimpDetails.getUserId())
                .thenCompose(userId -> jiraFieldService.getFieldOptions(fieldName, fieldValue, userId))
                .thenApply(fieldOptions -> Response.ok(fieldOptions).build());
    }

    @AllowedRole(Role.EDITOR)
    @GET
    @Path("filter/search")
    @JiraApi
    public CompletableFuture<Response> getFilterOptions(@QueryParam("filterName") String filterName) throws JiraClientException {
        // filterName is passed on without checks, including null when omitted, and the results go
        // back in a 200 response.
        return jiraFilterService.searchFilter(filterName)
                        .thenApply(filterResults -> Response.ok(filterResults).build());
    }
}
