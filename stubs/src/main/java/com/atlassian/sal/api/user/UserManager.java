// Stand-in for the host's SAL API: looks up user profiles and the current user (the host stand-in implements it).
package com.atlassian.sal.api.user;

public interface UserManager {

    UserProfile getUserProfile(UserKey userKey);

    UserProfile getUserProfile(String username);

    UserProfile getRemoteUser();

    UserKey getRemoteUserKey();
}
