/*
 * Follows one permission row through its life. jdoe starts with no template permissions; an admin
 * adds TEMPLATE_VIEW for the readers group; jdoe then holds it through that group. After the
 * delete, jdoe holds nothing again. The id parsed from the create answer ties the list check and
 * the delete to that row.
 */
package com.obvoto.atlassian.common.server.rest.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.obvoto.atlassian.RunningHost;
import com.obvoto.atlassian.RunningHost.Browser;
import com.obvoto.atlassian.RunningHost.Response;

/** The permission settings, kept in ActiveObjects, and the current user's permission types from the host's groups. */
class PermissionsResourceTest {

    @Test
    void adminAddsListsAndDeletesAGroupPermissionThatGroupMembersThenHold() {
        Browser admin = RunningHost.app("admin", 0);
        Browser jdoe = RunningHost.app("jdoe", 0);
        assertEquals("[]", jdoe.rest("GET", "settings/permissions/current-user?type=TEMPLATE").body);

        Response added = admin.rest("POST", "settings/permissions",
                "{\"permissionType\":\"TEMPLATE_VIEW\",\"permissionTargetType\":\"GROUP\",\"targetId\":\"readers\"}");
        assertEquals(200, added.status, added.body);
        // Takes the first id in the create answer.
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(added.body);
        assertTrue(id.find(), added.body);

        // The trailing comma keeps id 12 from matching a row with id 123.
        assertTrue(admin.rest("GET", "settings/permissions").body.contains("\"id\":" + id.group(1) + ","));
        assertEquals("[\"TEMPLATE_VIEW\"]", jdoe.rest("GET", "settings/permissions/current-user?type=TEMPLATE").body);
        // The new permission is of the TEMPLATE kind only, so the SHARED_DASHBOARD query stays
        // empty.
        assertEquals("[]", jdoe.rest("GET", "settings/permissions/current-user?type=SHARED_DASHBOARD").body);

        // 204 with no body; the list and jdoe's own permissions must both lose it.
        assertEquals(204, admin.rest("DELETE", "settings/permissions/" + id.group(1)).status);
        assertFalse(admin.rest("GET", "settings/permissions").body.contains("\"id\":" + id.group(1) + ","));
        assertEquals("[]", jdoe.rest("GET", "settings/permissions/current-user?type=TEMPLATE").body);
    }
}
