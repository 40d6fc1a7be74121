package com.obvoto.atlassian.confluence.server.service;

import com.atlassian.confluence.security.Permission;
import com.atlassian.user.User;

public interface ConfluencePermissionManager {
    /**
     * Checks if the given user has the specified permission on the given target.
     * This method hides underlying API changes.
     * 
     * @param user the user being checked
     * @param permission the permission being checked for
     * @param target the specific target Entity being checked
     * @return True if the User has the Permission on the target Confluence Entity.
     */
    boolean hasPermission(User user, Permission permission, Object target);
    /**
     * Checks if the User is a Confluence Administrator.
     * This method hides underlying API changes.
     * 
     * @param user the user being checked.
     * @return True if the User has the Admin Permission on the Confluence Site.
     */
    boolean isConfluenceAdministrator(User user);
}
