/*
 * Answers shared-dashboard and portal-user permission checks and gives the sets of project ids and
 * organizations.
 */
package com.obvoto.atlassian.confluence.common.service;

import java.util.Set;

public interface JsmPortalProjectPermissionsService {
    boolean isSharedDashboardView();

    boolean hasJsmPortalUserPermission();

    Set<Long> getProjects();

    Set<String> getOrganizations();
}
