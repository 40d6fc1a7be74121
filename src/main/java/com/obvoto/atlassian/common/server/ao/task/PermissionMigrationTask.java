/*
 * Active Objects upgrade to model version 1 that copies rows from the deprecated Permission and
 * TemplatePermission tables into PermissionV2. upgrade first declares the schema for all three
 * entities, then streams each old table and passes a map keyed by column name to
 * PermissionDao.create for every row. Plain permissions are copied field for field. Template
 * permissions have their single old kind split into a permission type and a target type, and a row
 * is skipped when that split fails or its target ID is blank.
 */
package com.obvoto.atlassian.common.server.ao.task;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.obvoto.atlassian.common.server.ao.dao.PermissionDao;
import com.obvoto.atlassian.common.server.ao.dao.impl.PermissionDaoImpl;
import com.obvoto.atlassian.common.server.ao.model.Permission;
import com.obvoto.atlassian.common.server.ao.model.PermissionV2;
import com.obvoto.atlassian.common.server.ao.model.TemplatePermission;
import com.obvoto.atlassian.common.server.ao.model.TemplatePermissionType;
import com.obvoto.atlassian.confluence.common.model.PermissionTargetType;
import com.obvoto.atlassian.confluence.common.model.PermissionType;

import java.util.HashMap;
import java.util.Map;

import net.java.ao.Query;

import org.apache.commons.lang3.StringUtils;

/**
 * Migrates old permissions {@link Permission} to {@link PermissionV2}
 * And also old templates permissions {@link TemplatePermission} to new {@link PermissionV2}
 */
public class PermissionMigrationTask implements ActiveObjectsUpgradeTask {

    @Override
    public ModelVersion getModelVersion() {
        // Active Objects runs this task when the stored model version is lower than 1.
        return ModelVersion.valueOf("1");
    }

    /**
     * Migrates all old deprecated permissions.
     */
    @Override
    public void upgrade(ModelVersion currentVersion, ActiveObjects ao) {

        // DAO is built on the passed ao instance instead of being injected, so its writes go
        // through the instance being upgraded.
        PermissionDao permissionDao = new PermissionDaoImpl(ao);

        // The schema for the old and new entities is declared before any row is read or written.
        ao.migrate(Permission.class, PermissionV2.class, TemplatePermission.class);

        ao.stream(Permission.class, Query.select(), permission -> {

            Map<String,Object> newPermission = new HashMap<>();
            // Map keys are column names: the old impersonation type fills PERMISSION_TYPE and the
            // old type fills PERMISSION_TARGET_TYPE. Values are copied unchecked, so a null field
            // stays null.
            newPermission.put("PERMISSION_TYPE", permission.getImpersonationType());
            newPermission.put("PERMISSION_TARGET_TYPE", permission.getType());
            newPermission.put("TARGET_ID", permission.getTargetId());
            permissionDao.create(newPermission);

        });

        ao.stream(TemplatePermission.class, Query.select(), templatePermission -> {

            // Both stay null when the old type is null or matches no branch, and the check below
            // then drops the row.
            PermissionType permissionType = null;
            PermissionTargetType permissionTargetType = null;

            // Each old kind splits into an action and a target. For example, GROUP_VIEW becomes
            // TEMPLATE_VIEW on GROUP, and USER_ADMINISTER becomes TEMPLATE_ADMINISTER on USER.
            if (templatePermission.getTemplatePermissionType() == TemplatePermissionType.GROUP_ADMINISTER) {

                permissionType = PermissionType.TEMPLATE_ADMINISTER;
                permissionTargetType = PermissionTargetType.GROUP;

            } else if (templatePermission.getTemplatePermissionType() == TemplatePermissionType.GROUP_VIEW) {

                permissionType = PermissionType.TEMPLATE_VIEW;
                permissionTargetType = PermissionTargetType.GROUP;

            } else if (templatePermission.getTemplatePermissionType() == TemplatePermissionType.USER_ADMINISTER) {

                permissionType = PermissionType.TEMPLATE_ADMINISTER;
                permissionTargetType = PermissionTargetType.USER;

            } else if (templatePermission.getTemplatePermissionType() == TemplatePermissionType.USER_VIEW) {

                permissionType = PermissionType.TEMPLATE_VIEW;
                permissionTargetType = PermissionTargetType.USER;

            }

            // create permission only if all fields are correct
            if (permissionType != null && permissionTargetType != null &&
                    StringUtils.isNotBlank(templatePermission.getTargetId())) {

                Map<String, Object> newPermission = new HashMap<>();
                newPermission.put("PERMISSION_TYPE", permissionType);
                newPermission.put("PERMISSION_TARGET_TYPE", permissionTargetType);
                newPermission.put("TARGET_ID", templatePermission.getTargetId());
                permissionDao.create(newPermission);
            }
        });

    }

}
