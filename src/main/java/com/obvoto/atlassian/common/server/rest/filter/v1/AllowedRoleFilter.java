/*
 * Admits a request only if the caller holds at least one of the roles named for the resource
 * method, and otherwise rejects it with an AuthorisationException. validateRole turns each role
 * into a CompletableFuture<Boolean>, validateRoles waits for all of them and ORs the results, and
 * filter hands the combined future to asyncUtils.runSynchronously to get a plain Boolean. Only the
 * ADMIN check goes through UserService; the other roles read the current context or the app type
 * and are wrapped as already completed futures.
 */
package com.obvoto.atlassian.common.server.rest.filter.v1;

import com.atlassian.plugins.rest.common.security.AuthorisationException;
import com.obvoto.atlassian.confluence.common.rest.annotation.Role;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.BooleanUtils;

public class AllowedRoleFilter implements ResourceFilter, ContainerRequestFilter {

    private final AsyncUtils asyncUtils;
    private final ContextHolder contextHolder;
    private final ContextParameterService contextParameterService;
    private final UserService userService;
    /**
     * An OR list taken from the AllowedRole annotation by the factory.
     */
    private final Role[] roles;

    public AllowedRoleFilter(
            AsyncUtils asyncUtils,
            ContextHolder contextHolder,
            ContextParameterService contextParameterService,
            UserService userService,
            Role[] roles
    ) {
        this.asyncUtils = asyncUtils;
        this.contextHolder = contextHolder;
        this.contextParameterService = contextParameterService;
        this.userService = userService;
        this.roles = roles;
    }

    @Override
    public ContainerRequest filter(ContainerRequest containerRequest) {
        Boolean allowed = asyncUtils.runSynchronously(validateRoles(roles));
        // A null result is treated like false, so the request is refused.
        if (BooleanUtils.isTrue(allowed)) {
            return containerRequest;
        }
        throw new AuthorisationException("Client is not allowed to access this resource.");
    }

    @Override
    public ContainerRequestFilter getRequestFilter() {
        return this;
    }

    @Override
    public ContainerResponseFilter getResponseFilter() {
        return null;
    }

    private CompletableFuture<Boolean> validateRoles(Role[] roles) {
        CompletableFuture<Boolean>[] futures = Arrays.stream(roles).map(this::validateRole).toArray(CompletableFuture[]::new);
        // allOf finishes only after every check has finished, so join here never waits. An empty
        // roles array gives false, which denies the request.
        return CompletableFuture.allOf(futures).thenApply(f -> Arrays.stream(futures).anyMatch(CompletableFuture::join));
    }

    private CompletableFuture<Boolean> validateRole(Role role) {
        switch (role) {
            case VIEW:
                // VIEW always passes, so listing it among the roles lets any caller through.
                return CompletableFuture.completedFuture(true);
            case ADMIN:
                return userService.isAdmin();
            case EDITOR:
                return CompletableFuture.completedFuture(contextHolder.getContext().isEditor());
            // The three app-type roles need an exact match; e.g. a context whose app type is
            // "issue-list" passes ISSUE_LIST but fails SIMPLE_SEARCH and CUSTOM_CHARTS.
            case SIMPLE_SEARCH:
                return CompletableFuture.completedFuture(
                        "simple-search".equals(contextParameterService.getAppType())
                );
            case CUSTOM_CHARTS:
                return CompletableFuture.completedFuture(
                        "custom-charts".equals(contextParameterService.getAppType())
                );
            case ISSUE_LIST:
                return CompletableFuture.completedFuture(
                        "issue-list".equals(contextParameterService.getAppType())
                );
            // Any other role value is refused.
            default:
                return CompletableFuture.completedFuture(false);
        }
    }
}
