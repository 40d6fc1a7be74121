// Stand-in for the host's user API: finds users by name (the host stand-in implements it).
package com.atlassian.user;

public interface UserManager {

    /** Returns null when there is no such user. */
    User getUser(String username) throws EntityException;
}
