// Stand-in for the host's user API: a user or group lookup failed.
package com.atlassian.user;

public class EntityException extends Exception {

    public EntityException(String message) {
        super(message);
    }
}
