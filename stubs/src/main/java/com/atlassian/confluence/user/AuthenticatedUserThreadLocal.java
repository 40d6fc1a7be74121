// Stand-in for the host's wiki API: the user the current thread acts for (null = anonymous).
// The host stand-in sets it per request with asUser.
package com.atlassian.confluence.user;

public class AuthenticatedUserThreadLocal {

    private static final ThreadLocal<ConfluenceUser> USER = new ThreadLocal<>();

    public static ConfluenceUser get() {
        return USER.get();
    }

    public static String getUsername() {
        ConfluenceUser user = USER.get();
        return user == null ? null : user.getName();
    }

    public static boolean isAnonymousUser() {
        return USER.get() == null;
    }

    /** Makes the thread act for the user until the result is closed, which restores the previous user. */
    public static AutoCloseable asUser(ConfluenceUser user) {
        ConfluenceUser previous = USER.get();
        USER.set(user);
        return () -> USER.set(previous);
    }
}
