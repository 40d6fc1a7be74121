package com.obvoto.atlassian.common.server.ao.model;

/** This class was deprecated and it was defined for migration plan  1 task */
@Deprecated
public interface TemplatePermission extends BaseEntity {

    /**
     * Copied to PermissionV2 by PermissionMigrationTask; rows with a null type or blank target id
     * are not copied.
     */
    TemplatePermissionType getTemplatePermissionType();
    void setTemplatePermissionType(TemplatePermissionType templateType);

    String getTargetId();
    void setTargetId(String targetId);
}
