/*
 * Answers questions about the current Confluence user from the authenticated user bound to the
 * calling thread, and checks administrator rights through the permission manager. The admin check
 * resolves a username to a user entity first and turns any failure into false.
 */
package com.obvoto.atlassian.confluence.server.service.impl;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.user.UserManager;
import com.obvoto.atlassian.confluence.common.atlassian.model.User;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.server.service.ConfluencePermissionManager;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;

@Named("userService")
@Singleton
public class UserServiceImpl implements UserService {

  private final ConfluencePermissionManager confluencePermissionManager;

  private final UserManager userManager;

  /**
   * Constructs a new {@link UserServiceImpl} object with the given parameters.
   *
   * @param confluencePermissionManager The {@link ConfluencePermissionManager} to set
   * @param userManager The {@link UserManager} to set
   */
  @Inject
  public UserServiceImpl(final ConfluencePermissionManager confluencePermissionManager, final UserManager userManager) {
    super();
    this.confluencePermissionManager = confluencePermissionManager;
    this.userManager = userManager;
  }

  @Override
  public String getCurrentUsername() {
    // Read from the authenticated user bound to the calling thread.
    return AuthenticatedUserThreadLocal.getUsername();
  }

  @Override
  public String getCurrentUserKey() {
    // With no bound user, as for an anonymous request, null is returned instead of dereferencing
    // the user.
    return AuthenticatedUserThreadLocal.get() == null ? null : AuthenticatedUserThreadLocal.get().getKey().getStringValue();
  }

  @Override
  public CompletableFuture<User> getCurrentUser() {
    throw new NotImplementedException((String) null);
  }

  @Override
  public CompletableFuture<User> getUser(final String accountId) {
    throw new NotImplementedException((String) null);
  }

  @Override
  public CompletableFuture<List<User>> getUsers(final Set<String> accountIds) {
    throw new NotImplementedException((String) null);
  }

  @Override
  public CompletableFuture<Boolean> isAdmin() {
    // Delegates with the current thread's username, so a null or blank username yields false.
    return this.isAdmin(getCurrentUsername());
  }

  @Override
  public CompletableFuture<Boolean> isAdmin(final String username) {
    try {
      // Short-circuits on a blank username; any exception from the user lookup or the permission
      // check also completes with false, so this future does not complete exceptionally.
      return CompletableFuture.completedFuture(StringUtils.isNotBlank(username) && confluencePermissionManager
        .isConfluenceAdministrator(userManager.getUser(username)));
    } catch (final Exception e) {
      return CompletableFuture.completedFuture(false);
    }
  }
}
