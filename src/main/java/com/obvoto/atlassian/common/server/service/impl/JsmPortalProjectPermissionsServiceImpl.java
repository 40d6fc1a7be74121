/*
 * Answers every JSM portal permission query with a constant: no shared dashboard view, no portal
 * user permission, and empty project and organization sets. Any check built on these answers
 * therefore finds nothing permitted.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;

import java.util.Collections;
import java.util.Set;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class JsmPortalProjectPermissionsServiceImpl implements JsmPortalProjectPermissionsService {

    @Override
    public boolean isSharedDashboardView() {
        return false;
    }

    @Override
    public boolean hasJsmPortalUserPermission() {
        return false;
    }

    @Override
    public Set<Long> getProjects() {
        return Collections.emptySet();
    }

    @Override
    public Set<String> getOrganizations() {
        return Collections.emptySet();
    }
}
