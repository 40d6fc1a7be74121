/*
 * Permission lookups on PermissionV2 rows, where each call takes a list of permission types that a
 * row may match any one of, optionally narrowed by target type and target.
 */
package com.obvoto.atlassian.common.server.ao.dao;

import com.obvoto.atlassian.common.server.ao.model.PermissionV2;
import com.obvoto.atlassian.confluence.common.model.PermissionTargetType;
import com.obvoto.atlassian.confluence.common.model.PermissionType;

import java.util.List;

public interface PermissionDao extends GenericDao<PermissionV2> {

    List<PermissionV2> getByPermissionType(List<PermissionType> permissionType);

    List<PermissionV2> getByPermissionType(List<PermissionType> permissionType, PermissionTargetType permissionTargetType);

    List<PermissionV2> get(List<PermissionType> permissionType, PermissionTargetType type, String target);

    /**
     * Reports whether any row matches the same filter that get uses.
     */
    boolean exists(List<PermissionType> permissionType, PermissionTargetType type, String target);
}
