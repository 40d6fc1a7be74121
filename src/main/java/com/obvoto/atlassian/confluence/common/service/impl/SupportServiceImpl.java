/*
 * Forwards a support request to Jira as a GET or a POST through JiraClient, after two gate checks.
 * The support page feature must be enabled, and a request aimed at the Confluence add-on target
 * needs an admin caller. Both failures throw synchronously instead of returning a failed future.
 */
package com.obvoto.atlassian.confluence.common.service.impl;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.model.Feature;
import com.obvoto.atlassian.confluence.common.model.support.Method;
import com.obvoto.atlassian.confluence.common.model.support.SupportRequest;
import com.obvoto.atlassian.confluence.common.model.support.SupportRequestTarget;
import com.obvoto.atlassian.confluence.common.model.support.SupportResponse;
import com.obvoto.atlassian.confluence.common.service.FeatureService;
import com.obvoto.atlassian.confluence.common.service.SupportService;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;

import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class SupportServiceImpl implements SupportService {

    private final JiraClient jiraClient;

    private final FeatureService featureService;

    private final ContextParameterService contextParameterService;

    @Inject
    public SupportServiceImpl(final JiraClient jiraClient, final FeatureService featureService,
                              final ContextParameterService contextParameterService) {
        this.jiraClient = jiraClient;
        this.featureService = featureService;
        this.contextParameterService = contextParameterService;
    }

    @Override
    public CompletableFuture<SupportResponse> sendRequest(final SupportRequest supportRequest, final String userId) {
        if(!featureService.isEnabledFeature(Feature.SUPPORT_PAGE)){
            throw new UnsupportedOperationException("Feature is not enabled");
        }
        // Only the CONFLUENCE_ADDON target requires admin rights; other targets, including a null
        // target, pass with just the feature check.
        if(SupportRequestTarget.CONFLUENCE_ADDON.equals(supportRequest.getRequestTarget())&&
           !contextParameterService.isAdmin()){
            throw new UnsupportedOperationException("You must be an admin to use this feature");
        }
        // The method selects the client call; any other method, or a null one, completes at once
        // with an empty SupportResponse and makes no remote call.
        if(Method.GET.equals(supportRequest.getMethod())){
            return jiraClient.getJiraData(supportRequest.getUrl(), userId, supportRequest.getRequestTarget());
        } else if(Method.POST.equals(supportRequest.getMethod())){
            // Only POST forwards the request body; the URL, user id and target reach both calls
            // unchanged.
            return jiraClient.postJiraData(supportRequest.getUrl(), supportRequest.getBody(),
                                           userId, supportRequest.getRequestTarget());
        } else return CompletableFuture.completedFuture(new SupportResponse());
    }
}
