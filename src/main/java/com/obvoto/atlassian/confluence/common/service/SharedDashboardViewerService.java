/*
 * Lists shared dashboards for a permission type and loads one dashboard with its params, either by
 * numeric id with a user or publicly by string id.
 */
package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.dto.SharedDashboardBasicDto;
import com.obvoto.atlassian.confluence.common.dto.SharedDashboardDto;
import com.obvoto.atlassian.confluence.common.model.SharedDashboardPermissionType;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface SharedDashboardViewerService {
    CompletableFuture<List<SharedDashboardBasicDto>> getSharedDashboards(SharedDashboardPermissionType permissionType);

    /**
     * id and userId are primitive long, so neither can be null.
     */
    CompletableFuture<SharedDashboardDto> getSharedDashboardWithParams(
            long id, long userId, SharedDashboardPermissionType permissionType, String accessCode, boolean includeChart);

    /**
     * The public variant takes a string id and no user id, but keeps the access code and chart
     * flag.
     */
    CompletableFuture<SharedDashboardDto> getPublicSharedDashboardWithParams(
            String id, String accessCode, boolean includeChart);
}
