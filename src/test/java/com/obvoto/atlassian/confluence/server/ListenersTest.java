/*
 * Tests two host-event listeners. Trashing a page deletes the impersonations stored for its
 * macros. Starting an app migration exports the settings and custom colours. The first test grants
 * USER_IMPERSONATION to admin, saves an impersonation through the editor, checks it through the
 * UserImpersonationService bean, trashes the page and checks again. The second test sets a custom
 * colour, reads it from the migration payload and restores the earlier colours. Each test undoes
 * its setup in finally.
 */
package com.obvoto.atlassian.confluence.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvoto.atlassian.RunningHost;
import com.obvoto.atlassian.RunningHost.Browser;
import com.obvoto.atlassian.RunningHost.Response;
import com.obvoto.atlassian.confluence.common.service.UserImpersonationService;

/** A page trash removes the page's impersonations; an app migration hands over the settings. */
class ListenersTest {

    /**
     * Page 1003 gets trashed here, so later tests on this page depend on what trashing leaves
     * behind.
     */
    private static final long PAGE = 1003;
    /**
     * The admin's user key: the permission target and the impersonated user.
     */
    private static final String ADMIN_KEY = "8a7f80ad0000000000000001";

    @Test
    void trashingAPageRemovesItsImpersonations() throws Exception {
        Browser admin = RunningHost.app("admin", 0);
        // The save below is refused unless admin holds USER_IMPERSONATION for itself.
        Response permission = admin.rest("POST", "settings/permissions", "{\"permissionType\":\"USER_IMPERSONATION\","
                + "\"permissionTargetType\":\"USER\",\"targetId\":\"" + ADMIN_KEY + "\"}");
        Matcher permissionId = Pattern.compile("\"id\":(\\d+)").matcher(permission.body);
        assertTrue(permissionId.find(), permission.body);
        try {
            Browser editor = new Browser();
            editor.login("admin", PAGE);
            editor.openEditor(PAGE, 1, "custom-charts");
            // params is a JSON document sent as a string value, hence the escaped inner quotes;
            // "notes-chart" is both the macro id and the id inside params.
            Response saved = editor.rest("PUT", "macro/user-impersonation", "{\"pageId\":" + PAGE
                    + ",\"macroId\":\"notes-chart\",\"userId\":\"" + ADMIN_KEY + "\",\"params\":\"{\\\"id\\\":\\\"notes-chart\\\"}\"}");
            assertEquals(200, saved.status, saved.body);
            // The service bean is read directly, so the check sees the stored state, not a REST
            // view of it.
            UserImpersonationService impersonations = RunningHost.host().getBean(UserImpersonationService.class);
            assertTrue(impersonations.existsUserImpersonation(PAGE, "notes-chart"));

            // Trashing goes through Confluence's own action; the 204 only confirms it ran, and the
            // following check shows the listener removed the impersonation.
            assertEquals(204, editor.send("POST", "/pages/trashpage.action?pageId=" + PAGE).status);
            assertFalse(impersonations.existsUserImpersonation(PAGE, "notes-chart"));
        } finally {
            admin.rest("DELETE", "settings/permissions/" + permissionId.group(1));
        }
    }

    @Test
    void appMigrationHandsOverSettingsAndCustomColours() throws Exception {
        Browser admin = RunningHost.app("admin", 0);
        // The current colours are kept as raw JSON so that finally can post them back unchanged.
        String colours = admin.rest("GET", "colors").body;
        assertEquals(200, admin.rest("POST", "colors", "[{\"hexColor\":\"#12ab34\",\"index\":0}]").status);
        try {
            Response started = admin.send("POST", "/admin/migration/start");
            assertEquals(200, started.status, started.body);
            // The custom-charts-settings value is a JSON document stored as a string, so it is
            // parsed a second time.
            String settings = new ObjectMapper().readTree(started.body).path("appData").path("custom-charts-settings").asText();
            JsonNode appData = new ObjectMapper().readTree(settings);
            assertEquals("#12ab34", appData.path("customColors").path(0).path("hexColor").asText(), settings);
            assertTrue(appData.path("settings").has("maximumDisplayedIssues"), settings);
        } finally {
            admin.rest("POST", "colors", colours);
        }
    }
}
