package com.obvoto.atlassian.common.server.ao.model;

/** This class was deprecated and it was defined for migration plan  1 task */
@Deprecated
public enum TemplatePermissionType {

    /**
     * PermissionMigrationTask maps each constant to a PermissionType and PermissionTargetType
     * pair.
     */
    USER_VIEW, GROUP_VIEW, USER_ADMINISTER, GROUP_ADMINISTER
}
