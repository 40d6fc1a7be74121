/*
 * Active Objects entity for a permission: a permission type granted to a target of some target
 * type, such as a user or group, named by a string ID.
 */
package com.obvoto.atlassian.common.server.ao.model;

import com.obvoto.atlassian.confluence.common.model.PermissionTargetType;
import com.obvoto.atlassian.confluence.common.model.PermissionType;

public interface PermissionV2 extends BaseEntity {

    PermissionType getPermissionType();
    void setPermissionType(PermissionType permissionType);

    PermissionTargetType getPermissionTargetType();
    void setPermissionTargetType(PermissionTargetType type);

    /**
     * Target identifier is kept as a string.
     */
    String getTargetId();
    void setTargetId(String id);

}
