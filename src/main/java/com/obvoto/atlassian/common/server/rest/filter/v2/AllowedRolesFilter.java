/*
 * Rejects a request with 403 unless the caller meets at least one of the roles given at
 * construction. filter builds one future per role through validateRole and combines them in
 * validateRoles. It hands the combined future to asyncUtils.runSynchronously, and the Boolean that
 * call returns decides whether to abort.
 */
package com.obvoto.atlassian.common.server.rest.filter.v2;

import com.obvoto.atlassian.confluence.common.rest.annotation.Role;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Priority;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.BooleanUtils;

@Priority(Priorities.AUTHORIZATION)
public class AllowedRolesFilter implements ContainerRequestFilter {

    private final AsyncUtils asyncUtils;
    private final ContextHolder contextHolder;
    private final ContextParameterService contextParameterService;
    private final UserService userService;
    private final Role[] roles;

    public AllowedRolesFilter(AsyncUtils asyncUtils, ContextHolder contextHolder, ContextParameterService contextParameterService, UserService userService, Role[] roles) {
        this.asyncUtils = asyncUtils;
        this.contextHolder = contextHolder;
        this.contextParameterService = contextParameterService;
        this.userService = userService;
        this.roles = roles;
    }

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {

        Boolean valid = asyncUtils.runSynchronously(
                validateRoles(roles)
        );

        // Only Boolean.FALSE aborts. BooleanUtils.isFalse treats null as not false, so a null
        // result lets the request through.
        if (BooleanUtils.isFalse(valid)) {
            requestContext.abortWith(Response.status(Response.Status.FORBIDDEN).build());
        }
    }

    private CompletableFuture<Boolean> validateRoles(Role[] roles) {
        CompletableFuture<Boolean>[] futures = Arrays.stream(roles)
                .map(this::validateRole)
                .toArray(CompletableFuture[]::new);


        // allOf completes once every role check has completed, so the join calls afterwards return
        // without waiting, and anyMatch gives OR semantics. Example: roles ADMIN and EDITOR for a
        // non-admin editor yield false and true, so the result is true. An empty role array yields
        // false and therefore a 403.
        return CompletableFuture.allOf(futures)
                .thenApply(v -> Arrays.stream(futures).anyMatch(CompletableFuture::join));
    }

    private CompletableFuture<Boolean> validateRole(Role role) {
        // VIEW always passes. ADMIN is the only check whose future may still be pending. EDITOR
        // reads the current context. The three app-type roles compare
        // ContextParameterService.getAppType with a fixed string, so a null app type fails them.
        // Any other Role constant fails.
        switch (role) {
            case VIEW:
                return CompletableFuture.completedFuture(true);
            case ADMIN:
                return userService.isAdmin();
            case EDITOR:
                return CompletableFuture.completedFuture(contextHolder.getContext().isEditor());
            case SIMPLE_SEARCH:
                return CompletableFuture.completedFuture("simple-search".equals(contextParameterService.getAppType()));
            case CUSTOM_CHARTS:
                return CompletableFuture.completedFuture("custom-charts".equals(contextParameterService.getAppType()));
            case ISSUE_LIST:
                return CompletableFuture.completedFuture("issue-list".equals(contextParameterService.getAppType()));
            default:
                return CompletableFuture.completedFuture(false);
        }
    }
}
