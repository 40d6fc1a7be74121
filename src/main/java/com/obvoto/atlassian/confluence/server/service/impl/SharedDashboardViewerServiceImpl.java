package com.obvoto.atlassian.confluence.server.service.impl;

import com.obvoto.atlassian.confluence.common.dto.SharedDashboardBasicDto;
import com.obvoto.atlassian.confluence.common.dto.SharedDashboardDto;
import com.obvoto.atlassian.confluence.common.model.SharedDashboardPermissionType;
import com.obvoto.atlassian.confluence.common.service.SharedDashboardViewerService;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.NotImplementedException;

/**
 * Every method throws at call time instead of returning a failed future. Callers see
 * NotImplementedException directly, and handlers attached to a future never run.
 */
@Named
@Singleton
public class SharedDashboardViewerServiceImpl implements SharedDashboardViewerService {

    /**
     * The null message is cast to String to choose that constructor overload, since a bare null
     * would match more than one.
     */
    @Override
    public CompletableFuture<List<SharedDashboardBasicDto>> getSharedDashboards(
            final SharedDashboardPermissionType permissionType) {
        // Shared dashboards are not supported in Server so we will just throw an exception if this is ever called
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<SharedDashboardDto> getSharedDashboardWithParams(final long dashboardId, 
            final long sharedDashboardId, final SharedDashboardPermissionType permissionType, 
            final String presetTheme, final boolean expandGadgets) {
        // Shared dashboards are not supported in Server so we will just throw an exception if this is ever called
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<SharedDashboardDto> getPublicSharedDashboardWithParams(final String uuid,
            final String presetTheme, final boolean expandGadgets) {
        // Shared dashboards are not supported in Server so we will just throw an exception if this is ever called
        throw new NotImplementedException((String) null);
    }

}
