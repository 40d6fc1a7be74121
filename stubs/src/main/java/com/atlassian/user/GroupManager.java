// Stand-in for the host's user API: the groups of a user (the host stand-in implements it).
package com.atlassian.user;

import com.atlassian.user.search.page.Pager;

public interface GroupManager {

    Pager<Group> getGroups(User user) throws EntityException;
}
