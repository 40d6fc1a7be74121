/*
 * Seeds a named in-memory H2 database with old-format Permission and TemplatePermission rows, sets
 * auto-refresh settings as system properties, and only then lets the host start on that data. It
 * then checks what the start-up upgrade tasks made of it. Order matters: @BeforeAll runs before
 * the first RunningHost call, so the host finds ao.url and the settings when it first starts.
 * Migrated permissions are read through the settings REST call; the raised interval is read from
 * the migration start answer.
 */
package com.obvoto.atlassian.common.server.ao.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.obvoto.atlassian.RunningHost;
import com.obvoto.atlassian.RunningHost.Browser;
import com.obvoto.atlassian.RunningHost.Response;
import com.obvoto.atlassian.common.server.ao.model.Permission;
import com.obvoto.atlassian.common.server.ao.model.TemplatePermission;
import com.obvoto.atlassian.common.server.ao.model.TemplatePermissionType;
import com.obvoto.atlassian.confluence.common.model.PermissionTargetType;
import com.obvoto.atlassian.confluence.common.model.PermissionType;

import standin.host.ao.H2ActiveObjects;

/**
 * The upgrade tasks the host runs at its start, over the data an earlier version of the plug-in left: its
 * old permission rows in the database and its settings. The host starts once per JVM, so this class runs in a
 * JVM of its own (the pom's upgrade-tasks execution) and prepares that data before it starts the host.
 */
class UpgradeTasksTest {

    /**
     * Prefix of the system properties the host reads as plug-in settings; the setting name follows
     * the colon.
     */
    private static final String SETTING = "plugin.setting.com.obvoto.atlassian.custom-charts:";

    @BeforeAll
    static void dataOfAnEarlierVersion() {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after this connection closes,
        // so the host opening the same URL sees these rows.
        String url = "jdbc:h2:mem:upgrade-tasks;DB_CLOSE_DELAY=-1";
        H2ActiveObjects ao = new H2ActiveObjects(url, List.of(Permission.class, TemplatePermission.class));
        // One row of each old kind: a group impersonation, a user template administer and a group
        // template view. The test expects them back as USER_IMPERSONATION, TEMPLATE_ADMINISTER on
        // USER and TEMPLATE_VIEW on GROUP.
        ao.create(Permission.class, Map.of("IMPERSONATION_TYPE", PermissionType.USER_IMPERSONATION,
                "TYPE", PermissionTargetType.GROUP, "TARGET_ID", "confluence-users"));
        ao.create(TemplatePermission.class, Map.of("TEMPLATE_PERMISSION_TYPE", TemplatePermissionType.USER_ADMINISTER,
                "TARGET_ID", "8a7f80ad0000000000000001"));
        ao.create(TemplatePermission.class, Map.of("TEMPLATE_PERMISSION_TYPE", TemplatePermissionType.GROUP_VIEW,
                "TARGET_ID", "readers"));
        // Points the host at this database; it must be set before RunningHost.host() first runs.
        System.setProperty("ao.url", url);
        // An interval of 3 minutes, below the five the upgrade is expected to raise it to.
        System.setProperty(SETTING + "autoRefreshTimeInterval", "3");
        System.setProperty(SETTING + "autoRefreshTimeIntervalType", "MINUTES");
    }

    @Test
    void oldPermissionsComeOutAsNewOnesAndAShortAutoRefreshIsRaisedToFiveMinutes() {
        Browser admin = RunningHost.app("admin", 0);
        String permissions = admin.rest("GET", "settings/permissions").body;
        assertTrue(permissions.contains("\"permissionType\":\"USER_IMPERSONATION\",\"permissionTargetType\":\"GROUP\","
                + "\"targetId\":\"confluence-users\""), permissions);
        // The user target keeps its id and also carries the name the host knows for that user.
        assertTrue(permissions.contains("\"permissionType\":\"TEMPLATE_ADMINISTER\",\"permissionTargetType\":\"USER\","
                + "\"targetId\":\"8a7f80ad0000000000000001\",\"targetName\":\"Administrator\""), permissions);
        assertTrue(permissions.contains("\"permissionType\":\"TEMPLATE_VIEW\",\"permissionTargetType\":\"GROUP\","
                + "\"targetId\":\"readers\""), permissions);

        // The migration answer embeds the settings as escaped JSON in its body, which is why the
        // match below includes a backslash before the quote.
        Response migration = admin.send("POST", "/admin/migration/start");
        assertEquals(200, migration.status);
        assertTrue(migration.body.contains("autoRefreshTimeInterval\\\":5,"), migration.body);
    }
}
