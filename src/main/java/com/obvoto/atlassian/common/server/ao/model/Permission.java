package com.obvoto.atlassian.common.server.ao.model;

import com.obvoto.atlassian.confluence.common.model.PermissionTargetType;
import com.obvoto.atlassian.confluence.common.model.PermissionType;

/** This class was deprecated and it was defined for migration plan  1 task */
@Deprecated
public interface Permission extends BaseEntity {

    /**
     * PermissionMigrationTask copies this into PERMISSION_TYPE and getType into
     * PERMISSION_TARGET_TYPE of PermissionV2.
     */
    PermissionType getImpersonationType();
    void setImpersonationType(PermissionType impersonationType);

    PermissionTargetType getType();
    void setType(PermissionTargetType type);

    String getTargetId();
    void setTargetId(String id);

}
