// Stand-in for the host's wiki API: decides a user's permissions (the host stand-in implements it).
package com.atlassian.confluence.security;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.user.User;

public interface PermissionManager {

    boolean hasPermission(User user, Permission permission, Object target);

    boolean hasPermission(ConfluenceUser user, Permission permission, Object target);

    boolean isConfluenceAdministrator(User user);

    boolean isConfluenceAdministrator(ConfluenceUser user);
}
