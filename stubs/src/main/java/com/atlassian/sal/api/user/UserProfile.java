// Stand-in for the host's SAL API: a user's profile.
package com.atlassian.sal.api.user;

import java.net.URI;

public interface UserProfile {

    UserKey getUserKey();

    String getUsername();

    String getFullName();

    /** May be null. */
    URI getProfilePictureUri();
}
