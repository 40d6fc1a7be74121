// Stand-in for the host's user API: a user, with its login name.
package com.atlassian.user;

public interface User {

    String getName();
}
