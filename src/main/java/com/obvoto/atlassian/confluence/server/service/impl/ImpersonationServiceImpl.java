/*
 * Supplies the impersonation details used when a macro is viewed on Confluence Server. It reads
 * the page id, page version and macro id from the Connect context parameter service and asks the
 * inherited user impersonation service for the matching record asynchronously. It then turns the
 * result into a UIMPDetails that holds the impersonated user id, the macro details and a false
 * flag. The other collaborators go straight to the base class, which owns the shared impersonation
 * logic and calls getUIMPDetailsForView.
 */
package com.obvoto.atlassian.confluence.server.service.impl;

import com.obvoto.atlassian.common.server.service.JsonMapperService;
import com.obvoto.atlassian.common.server.service.impl.AbstractServerImpersonationService;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.ConfluenceConnectContextParameterService;
import com.obvoto.atlassian.confluence.common.service.SharedDashboardOwnerService;
import com.obvoto.atlassian.confluence.common.service.UserImpersonationService;
import com.obvoto.microapp.platform.common.context.ContextHolder;

import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class ImpersonationServiceImpl extends AbstractServerImpersonationService {

    /**
     * Source of the page id, page version and macro id for the current request, and the only
     * collaborator this class keeps for itself.
     */
    private final ConfluenceConnectContextParameterService confluenceConnectContextParameterService;

    @Inject
    public ImpersonationServiceImpl(final ContextHolder contextHolder,
                                    final JsonMapperService jsonMapperService,
                                    final SharedDashboardOwnerService sharedDashboardOwnerService,
                                    final UserImpersonationService userImpersonationService,
                                    final ConfluenceConnectContextParameterService confluenceConnectContextParameterService) {
        // The base class receives the other services, including the userImpersonationService that
        // getUIMPDetailsForView later reads as an inherited field.
        super(userImpersonationService, jsonMapperService, 
            sharedDashboardOwnerService, contextHolder);
        this.confluenceConnectContextParameterService = confluenceConnectContextParameterService;
    }

    @Override
    protected CompletableFuture<UIMPDetails> getUIMPDetailsForView() {
        final Long confluencePageId = confluenceConnectContextParameterService.getPageId();
        final Integer pageVersion = confluenceConnectContextParameterService.getPageVersion();
        final String macroId = confluenceConnectContextParameterService.getMacroId();

        // The three context values are passed on unchanged. From the returned details only the
        // impersonation's user id is kept, the macro details pass through as they are, and the
        // third UIMPDetails argument is always false here.
        return userImpersonationService.getUserImpersonationForView(confluencePageId, pageVersion, macroId)
            .thenApply(details -> new UIMPDetails(
                details.getUserImpersonation().getUserId(),
                details.getMacroDetails(),
                false));
    }

}
