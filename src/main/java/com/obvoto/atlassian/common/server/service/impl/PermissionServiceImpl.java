/*
 * Stores and checks plugin permissions, each a row of permission type, target type (such as USER
 * or GROUP) and target id, kept through PermissionDao within Active Objects transactions. Reads
 * convert rows with toDto, and decorateDto replaces the target name of USER entries with the
 * user's full name. The checks resolve a user profile, look for direct USER rows keyed by the user
 * key, and fall back to GROUP rows matched against the names of the user's groups from
 * GroupService only when the direct rows fall short. addPermission reuses an existing row with the
 * same triple, and deletePermission skips ids it cannot find.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.obvoto.atlassian.common.server.ao.dao.PermissionDao;
import com.obvoto.atlassian.common.server.ao.model.PermissionV2;
import com.obvoto.atlassian.common.server.service.GroupService;
import com.obvoto.atlassian.confluence.common.atlassian.model.Group;
import com.obvoto.atlassian.confluence.common.dto.PermissionDto;
import com.obvoto.atlassian.confluence.common.model.PermissionTargetType;
import com.obvoto.atlassian.confluence.common.model.PermissionType;
import com.obvoto.atlassian.confluence.common.service.PermissionService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import net.java.ao.Query;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Qualifier;

@Named
@Singleton
@Transactional
public class PermissionServiceImpl implements PermissionService {
    private final GroupService groupService;
    private final PermissionDao permissionDao;
    private final UserManager userManager;

    @Inject
    public PermissionServiceImpl(final GroupService groupService,
                                 final PermissionDao permissionDao,
                                 @Qualifier("salUserManager") final UserManager userManager) {
        this.groupService = groupService;
        this.permissionDao = permissionDao;
        this.userManager = userManager;
    }

    @Override
    public List<PermissionDto> getPermissions() {
        // A select with no where clause loads every stored permission row.
        final List<PermissionV2> permissions = this.permissionDao.find(Query.select());
        return toDtos(permissions);
    }

    @Override
    public List<PermissionDto> getPermissions(final List<PermissionType> permissionType) {
        return null;
    }

    @Override
    public List<PermissionDto> getPermissions(final PermissionType permissionType,
                                              final PermissionTargetType permissionTargetType) {
        // The enum values are bound as query parameters against the column names, so only rows
        // matching both type and target type are returned.
        final List<PermissionV2> permissions = this.permissionDao.find(Query.select()
                .where("PERMISSION_TYPE = ? AND PERMISSION_TARGET_TYPE = ?", permissionType, permissionTargetType));
        return toDtos(permissions);
    }

    @Override
    public boolean existsPermission(final PermissionType permissionType,
                                    final PermissionTargetType permissionTargetType,
                                    final String targetId) {
        final List<PermissionV2> permissions = this.permissionDao.find(Query.select()
                .where("PERMISSION_TYPE = ? AND PERMISSION_TARGET_TYPE = ? AND TARGET_ID = ?",
                        permissionType, permissionTargetType, targetId));
        // True when at least one row matches the triple; extra duplicate rows do not change the
        // result.
        return CollectionUtils.isNotEmpty(permissions);
    }

    @Override
    public PermissionDto addPermission(final PermissionDto dto) {
        // Looks for a row with the same type, target type and target id first, so adding an
        // existing permission returns the first such row's DTO instead of creating another.
        PermissionV2 permission = getPermission(dto.getPermissionType(),
                dto.getPermissionTargetType(), dto.getTargetId());
        if (permission == null) {
            // The map is keyed by the same column names that the queries in this class filter on.
            final Map<String, Object> newPermission = new HashMap<>();
            newPermission.put("PERMISSION_TYPE", dto.getPermissionType());
            newPermission.put("PERMISSION_TARGET_TYPE", dto.getPermissionTargetType());
            newPermission.put("TARGET_ID", dto.getTargetId());
            permission = this.permissionDao.create(newPermission);
        }
        return toDto(permission);
    }

    @Override
    public void deletePermission(final long permissionId) {
        // A null lookup result is skipped, so an id with no row deletes nothing and raises no
        // error.
        final PermissionV2 permission = this.permissionDao.findById(permissionId);
        if (permission != null) {
            this.permissionDao.delete(permission);
        }
    }

    @Override
    public CompletableFuture<List<PermissionDto>> decorateDtos(final List<PermissionDto> dtos) {
        if (CollectionUtils.isNotEmpty(dtos)) {
            // Each DTO is changed in place; the per-item futures can be dropped because
            // decorateDto finishes before returning. A null or empty list comes back unchanged.
            dtos.forEach(this::decorateDto);
        }
        return CompletableFuture.completedFuture(dtos);
    }

    @Override
    public CompletableFuture<PermissionDto> decorateDto(final PermissionDto dto) {
        // Only USER targets with an id get a full name; GROUP entries, and users without a
        // profile, keep the target name toDto set, which is the target id.
        if (dto != null && dto.getPermissionTargetType() == PermissionTargetType.USER && dto.getTargetId() != null) {
            final UserProfile userProfile = userManager.getUserProfile(new UserKey(dto.getTargetId()));
            if (userProfile != null) {
                dto.setTargetName(userProfile.getFullName());
            }
        }
        return CompletableFuture.completedFuture(dto);
    }

    @Override
    public Set<PermissionType> getCurrentUserPermissionTypes() {
        // Asks about every PermissionType value, so the result is whatever subset of all types the
        // current user holds.
        return getCurrentUserPermissionTypes(Arrays.asList(PermissionType.values()));
    }

    @Override
    public Set<PermissionType> getCurrentUserPermissionTypes(final List<PermissionType> permissionTypes) {
        // With no remote user the answer is an empty set.
        final UserProfile currentUser = userManager.getRemoteUser();
        if (currentUser != null) {
            final String currentUserKey = currentUser.getUserKey().getStringValue();

            // first check the user permissions
            final List<PermissionV2> permissions = permissionDao.getByPermissionType(permissionTypes);
            // One query loads rows of all requested types for every target; direct USER rows are
            // picked out in memory, and the same list is reused for the group step below.
            final Set<PermissionType> currentUserPermissionTypes = permissions.stream()
                    .filter(permission -> permission.getPermissionTargetType() == PermissionTargetType.USER
                            && Objects.equals(permission.getTargetId(), currentUserKey))
                    .map(PermissionV2::getPermissionType)
                    .collect(Collectors.toSet());
            // Stops early when direct rows cover every requested type. Example: asking for A and B
            // with user rows A and B returns at once, while user rows giving only A go on to the
            // group check.
            if (currentUserPermissionTypes.containsAll(permissionTypes)) {
                return currentUserPermissionTypes;
            }

            // check group permissions
            final List<Group> groups = this.groupService.getUserGroups(currentUser);
            if (CollectionUtils.isNotEmpty(groups)) {
                final Set<String> userGroupNames = groups.stream()
                        .map(Group::getName)
                        .collect(Collectors.toSet());
                // Adds the types granted through any of the user's groups, so the result is the
                // union of direct and group grants and may still be empty.
                currentUserPermissionTypes.addAll(permissions.stream()
                        .filter(permission -> permission.getPermissionTargetType() == PermissionTargetType.GROUP
                                && userGroupNames.contains(permission.getTargetId()))
                        .map(PermissionV2::getPermissionType)
                        .collect(Collectors.toSet()));
            }
            return currentUserPermissionTypes;
        }

        return Collections.emptySet();
    }

    @Override
    public boolean hasPermission(final PermissionType permissionType) {
        // A single-type check is the any-of check for the current remote user.
        return hasAnyPermission(permissionType);
    }

    @Override
    public boolean hasPermission(final PermissionType permissionType, final String userId) {
        // An unknown userId gives a null profile, which makes hasAnyPermission return false.
        final UserProfile user = userManager.getUserProfile(userId);
        return hasAnyPermission(user, permissionType);
    }

    @Override
    public boolean hasPermissions(final PermissionType ... permissionTypes) {
        // Requires every listed type, unlike hasAnyPermission; no remote user means false.
        final UserProfile currentUser = userManager.getRemoteUser();
        if (currentUser != null) {
            final List<PermissionType> permissionTypesList = Arrays.asList(permissionTypes);
            final String currentUserKey = currentUser.getUserKey().getStringValue();

            // first check the user permissions
            List<PermissionV2> permissions = permissionDao.get(permissionTypesList, PermissionTargetType.USER, currentUserKey);
            // The DAO call already filters on USER and the user's key, so every row returned is a
            // direct grant.
            final Set<PermissionType> currentUserPermissionTypes = permissions.stream()
                    .map(PermissionV2::getPermissionType)
                    .collect(Collectors.toSet());
            // With no types passed the list is empty and containsAll is true, so a logged-in user
            // passes an empty check.
            if (currentUserPermissionTypes.containsAll(permissionTypesList)) {
                return true;
            }

            // check group permissions
            final List<Group> groups = this.groupService.getUserGroups(currentUser);
            if (CollectionUtils.isNotEmpty(groups)) {
                final Set<String> userGroupNames = groups.stream()
                        .map(Group::getName)
                        .collect(Collectors.toSet());
                // A second query restricted to GROUP rows; membership is then matched in memory by
                // group name.
                permissions = permissionDao.getByPermissionType(permissionTypesList, PermissionTargetType.GROUP);
                currentUserPermissionTypes.addAll(permissions.stream()
                        .filter(permission -> userGroupNames.contains(permission.getTargetId()))
                        .map(PermissionV2::getPermissionType)
                        .collect(Collectors.toSet()));
                // True only when direct and group grants together cover every requested type.
                // Example: requesting A and B, a user row for A plus a GROUP row for B naming one
                // of the user's groups gives true.
                return currentUserPermissionTypes.containsAll(permissionTypesList);
            }
        }
        // Also reached when direct grants fall short and the user belongs to no group.
        return false;
    }

    @Override
    public boolean hasAnyPermission(final PermissionType ... permissionTypes) {
        return hasAnyPermission(userManager.getRemoteUser(), permissionTypes);
    }

    @Override
    public boolean hasAnyPermission(final String userId, final PermissionType ... permissionTypes) {
        final UserProfile user = userManager.getUserProfile(userId);
        return hasAnyPermission(user, permissionTypes);
    }

    /**
     * True as soon as any one requested type is granted directly or through a group; a null user
     * is always false.
     */
    private boolean hasAnyPermission(final UserProfile user, final PermissionType ... permissionTypes) {
        if (user != null) {
            final String currentUserKey = user.getUserKey().getStringValue();
            final List<PermissionType> permissionTypesList = Arrays.asList(permissionTypes);

            // first check the user permissions
            boolean hasUserPermission = permissionDao.exists(permissionTypesList, PermissionTargetType.USER, currentUserKey);
            if (hasUserPermission) {
                return true;
            }

            // check group permissions
            final List<Group> groups = this.groupService.getUserGroups(user);
            // Group rows are fetched before checking whether the user has any groups.
            final List<PermissionV2> permissions = permissionDao.getByPermissionType(permissionTypesList, PermissionTargetType.GROUP);
            if (CollectionUtils.isNotEmpty(groups)) {
                final Set<String> userGroupNames = groups.stream()
                        .map(Group::getName)
                        .collect(Collectors.toSet());
                // USER rows are matched by user key but GROUP rows by group name, so a GROUP row's
                // target id must equal a group's name.
                return permissions.stream().anyMatch(permission -> userGroupNames.contains(permission.getTargetId()));
            }
        }
        return false;
    }

    /**
     * Returns the first row when several share the triple, and null when none match.
     */
    private PermissionV2 getPermission(final PermissionType permissionType,
                                     final PermissionTargetType permissionTargetType,
                                     final String targetId) {
        final List<PermissionV2> permissions = this.permissionDao.find(Query.select()
                .where("PERMISSION_TYPE = ? AND PERMISSION_TARGET_TYPE = ? AND TARGET_ID = ?",
                        permissionType, permissionTargetType, targetId));
        if (CollectionUtils.isNotEmpty(permissions)) {
            return permissions.get(0);
        }
        return null;
    }

    private PermissionDto toDto(final PermissionV2 permission) {
        if (permission == null) {
            return null;
        }
        final PermissionDto dto = new PermissionDto();
        dto.setId(permission.getId());
        dto.setPermissionType(permission.getPermissionType());
        dto.setPermissionTargetType(permission.getPermissionTargetType());
        dto.setTargetId(permission.getTargetId());
        // The name defaults to the target id; decorateDto may later replace it for USER targets.
        dto.setTargetName(permission.getTargetId());
        return dto;
    }

    private List<PermissionDto> toDtos(final List<PermissionV2> permissions) {
        // A null or empty row list yields an immutable empty list, which callers cannot add to.
        if (CollectionUtils.isEmpty(permissions)) {
            return Collections.emptyList();
        }
        return permissions.stream().map(this::toDto).collect(Collectors.toList());
    }
}
