/*
 * Forwards permission checks to Confluence's PermissionManager, picking the overload from the
 * running build number. afterPropertiesSet runs once the injected fields are set. It compares the
 * build number with a fixed threshold and stores the choice in needsConfluenceUser, which both
 * check methods read on every call.
 */
package com.obvoto.atlassian.confluence.server.service.impl;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.user.User;
import com.obvoto.atlassian.confluence.server.service.ConfluencePermissionManager;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.springframework.beans.factory.InitializingBean;

@Named
@Singleton
public class ConfluencePermissionManagerImpl implements ConfluencePermissionManager, InitializingBean {
    /**
     * Build numbers equal to or above this value use the ConfluenceUser overloads. For example,
     * 20452 or 21000 sets the flag, while 20451 leaves it false.
     */
    private static final int CONFLUENCE_8_8_0_BUILD_NUMBER = 20452;
    @Inject
    private volatile ApplicationProperties applicationProperties;
    @Inject
    private volatile PermissionManager permissionManager;
    private boolean needsConfluenceUser;
    
    
    @Override
    public boolean hasPermission(User user, Permission permission, Object target) {
        if (needsConfluenceUser) {
            // When the flag is set the user must be a ConfluenceUser, otherwise the cast throws
            // ClassCastException.
            return permissionManager.hasPermission((ConfluenceUser) user, permission, target);
        } else {
            return permissionManager.hasPermission(user, permission, target);
        }
    }
    
    @Override
    public boolean isConfluenceAdministrator(User user) {
        if (needsConfluenceUser) {
            return permissionManager.isConfluenceAdministrator((ConfluenceUser) user);
        } else {
            return permissionManager.isConfluenceAdministrator(user);
        }
    }
    
    @Override
    public void afterPropertiesSet() throws Exception {
        if (Integer.parseInt(applicationProperties.getBuildNumber()) >= CONFLUENCE_8_8_0_BUILD_NUMBER) {
            needsConfluenceUser = true;
        }
    }
}
