package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.atlassian.model.User;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * User context service.
 */
public interface UserService {

    /**
     * Get current logged username.
     *
     * @return current logged username
     */
    String getCurrentUsername();

    /**
     * Get current logged user key.
     *
     * @return current logged user key
     */
    String getCurrentUserKey();

    /**
     * Get current logged user.
     *
     * @return current logged user
     */
    CompletableFuture<User> getCurrentUser();

    /**
     * Get user by key.
     *
     * @param userKey user key
     * @return user
     */
    CompletableFuture<User> getUser(String userKey);

    /**
     * Get users by keys.
     *
     * @param userKeys collection of user keys
     * @return user
     */
    CompletableFuture<List<User>> getUsers(Set<String> userKeys);

    /**
     * Check if current request user is admin.
     *
     * @return current request user is admin
     */
    CompletableFuture<Boolean> isAdmin();

    /**
     * Check if user with the username is admin.
     *
     * @param username username to check
     * @return if user with the username is admin
     */
    CompletableFuture<Boolean> isAdmin(String username);

}
