/*
 * Manages permission entries over REST: admins list, add and delete them, and any caller,
 * anonymous included, can ask which permission types the current user holds. Listing and adding go
 * through the permission service and then its asynchronous decorate step, so those endpoints
 * return futures. Reading the current user's types and deleting are synchronous.
 */
package com.obvoto.atlassian.common.server.rest.v1;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.dto.PermissionDto;
import com.obvoto.atlassian.confluence.common.model.CurrentUserPermissionType;
import com.obvoto.atlassian.confluence.common.model.PermissionType;
import com.obvoto.atlassian.confluence.common.rest.annotation.AllowedRole;
import com.obvoto.atlassian.confluence.common.rest.annotation.Role;
import com.obvoto.atlassian.confluence.common.service.PermissionService;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import static com.obvoto.atlassian.confluence.common.service.PermissionService.SHARED_DASHBOARD_PERMISSION_TYPES;
import static com.obvoto.atlassian.confluence.common.service.PermissionService.TEMPLATE_PERMISSION_TYPES;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

/**
 * The class-level Transactional annotation applies to every endpoint method here.
 */
@Named
@Singleton
@Transactional
@Path("settings/permissions")
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
public class PermissionsResource {

    private final PermissionService permissionService;

    @Inject
    public PermissionsResource(final PermissionService permissionService) {
        this.permissionService = permissionService;
    }

    @GET
    @AllowedRole(Role.ADMIN)
    public CompletableFuture<Response> getPermissions() {
        // Loads all permissions synchronously, then waits on the decoration of the whole list
        // before sending it with status 200.
        return permissionService.decorateDtos(permissionService.getPermissions())
                .thenApply(permissionDtos -> Response.ok(permissionDtos).build());
    }

    @POST
    @AllowedRole(Role.ADMIN)
    public CompletableFuture<Response> addPermission(final PermissionDto permission) {
        // The permission is stored first, and the stored result, not the request body, is
        // decorated and returned.
        return permissionService.decorateDto(permissionService.addPermission(permission))
                .thenApply(permissionDto -> Response.ok(permissionDto).build());
    }

    @AnonymousAllowed
    @AnonymousSiteAccess
    @GET
    @Path("current-user")
    public Response getCurrentUserPermissions(@QueryParam("type") final CurrentUserPermissionType type) {
        final Set<PermissionType> permissionTypes;
        // With no type parameter, all of the current user's permission types are returned.
        if (type == null) {
            permissionTypes = permissionService.getCurrentUserPermissionTypes();
        } else {
            // Each known type narrows the query to its own set from PermissionService: TEMPLATE
            // uses the template types and SHARED_DASHBOARD the shared dashboard types, so
            // type=TEMPLATE asks about the template permission types only.
            switch (type) {
                case TEMPLATE:
                    permissionTypes = permissionService.getCurrentUserPermissionTypes(TEMPLATE_PERMISSION_TYPES);
                    break;
                case SHARED_DASHBOARD:
                    permissionTypes = permissionService.getCurrentUserPermissionTypes(SHARED_DASHBOARD_PERMISSION_TYPES);
                    break;
                // Any other value falls back to the unfiltered query, like an absent parameter.
                default:
                    permissionTypes = permissionService.getCurrentUserPermissionTypes();
            }
        }
        return Response.ok(permissionTypes).build();
    }

    @DELETE
    @Path("{id}")
    @AllowedRole(Role.ADMIN)
    public Response deletePermission(@PathParam("id") final long permissionId) {
        // Returns 204 with no body once the service call completes without an exception.
        permissionService.deletePermission(permissionId);
        return Response.noContent().build();
    }

}
