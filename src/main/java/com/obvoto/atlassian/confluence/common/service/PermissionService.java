/*
 * Reads, adds, deletes and checks permissions by type, target type and target id, and reports the
 * current user's permission types. Lookups and checks return directly, while decorateDtos and
 * decorateDto return futures. The three constant lists group types for the methods that take a
 * list.
 */
package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.dto.PermissionDto;
import com.obvoto.atlassian.confluence.common.model.PermissionTargetType;
import com.obvoto.atlassian.confluence.common.model.PermissionType;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public interface PermissionService {
    /**
     * Arrays.asList gives fixed-size lists, so add or remove on these constants throws
     * UnsupportedOperationException.
     */
    List<PermissionType> TEMPLATE_PERMISSION_TYPES = Arrays.asList(PermissionType.TEMPLATE_VIEW,
            PermissionType.TEMPLATE_ADMINISTER);
    List<PermissionType> SHARED_DASHBOARD_PERMISSION_TYPES = Arrays.asList(PermissionType.JSM_PORTAL_USERS,
            PermissionType.SHARED_DASHBOARD_ANYONE, PermissionType.SHARED_DASHBOARD_ANYONE_WITH_ACCESS_CODE);
    List<PermissionType> USER_IMPERSONATION_PERMISSION_TYPES = Arrays.asList(PermissionType.USER_IMPERSONATION,
            PermissionType.IMPERSONATE_OTHER_USERS);

    List<PermissionDto> getPermissions();

    List<PermissionDto> getPermissions(List<PermissionType> types);

    List<PermissionDto> getPermissions(PermissionType permissionType, PermissionTargetType targetType);

    boolean existsPermission(PermissionType type, PermissionTargetType targetType, String targetId);

    PermissionDto addPermission(PermissionDto permissionDto);

    /**
     * The id is a primitive long, so null cannot be passed.
     */
    void deletePermission(long permissionId);

    CompletableFuture<List<PermissionDto>> decorateDtos(List<PermissionDto> permissionDtos);

    CompletableFuture<PermissionDto> decorateDto(PermissionDto permissionDto);

    Set<PermissionType> getCurrentUserPermissionTypes();

    Set<PermissionType> getCurrentUserPermissionTypes(List<PermissionType> types);

    boolean hasPermission(PermissionType type);

    boolean hasPermission(PermissionType type, String targetId);

    /**
     * These are varargs, so a call with no types passes an empty array, and the result of that is
     * up to implementations.
     */
    boolean hasPermissions(PermissionType... types);

    boolean hasAnyPermission(PermissionType... types);

    boolean hasAnyPermission(String targetId, PermissionType... types);
}
