/*
 * Tests the endpoints that store and report which user a chart runs as. An editor may save an
 * impersonation only while holding USER_IMPERSONATION, only for their own user key, and only once
 * per macro. A POST check and a status call report the configured user. A viewer's GET reports the
 * saved user, even after the permission is revoked. Helpers build editor and viewer sessions on
 * page 1061 and the save body; grant adds a permission whose id each test deletes in finally.
 */
package com.obvoto.atlassian.confluence.server.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.obvoto.atlassian.RunningHost;
import com.obvoto.atlassian.RunningHost.Browser;
import com.obvoto.atlassian.RunningHost.Response;

/**
 * The user a chart runs as, kept in ActiveObjects. Page 1061 of the host data holds the chart CHART_ID,
 * whose stored id is long and repetitive enough to need all of lz-string's decoding.
 */
class UserImpersonationResourceTest {

    private static final long PAGE = 1061;
    private static final String CHART_ID = "imp-chart-1-imp-chart-1-imp-chart-1-of-the-impersonated-chart-page-1061";
    private static final String USER_KEY = "8a7f80ad0000000000000002";
    /**
     * The user keys of "user" and jdoe; jdoe's key is the one "user" may not impersonate.
     */
    private static final String JDOE_KEY = "8a7f80ad0000000000000003";
    /** The chart's parameters as the page stores them. */
    private static final String PARAMS = "{\\\"id\\\":\\\"JYWwDgtAxgFghgJwC4QIwVJWiXs9eZNCAewDMIkYBTDcahAZxIDs4lqATAnCMOAOa1UABgBsqIA\\\","
            + "\\\"searchType\\\":\\\"FIRQMkA\\\","
            + "\\\"query\\\":\\\"A4Jw9gVgpgxgLgAgLwICIFECyB5IA\\\"}";

    /**
     * Opens the editor for macro index 1 of page 1061; saving needs this editor session.
     */
    private static Browser editor(String user) {
        Browser browser = new Browser();
        browser.login(user, PAGE);
        return browser.openEditor(PAGE, 1, "custom-charts");
    }

    /**
     * Opens the page-view app for macro index 0, which is refused the save and status calls.
     */
    private static Browser viewer(String user) {
        Browser browser = new Browser();
        browser.login(user, PAGE);
        return browser.openApp(PAGE, 0);
    }

    /**
     * PARAMS is already escaped for a JSON string, so it is inserted between plain quotes as the
     * params value.
     */
    private static String save(String macroId, String userKey) {
        return "{\"pageId\":" + PAGE + ",\"macroId\":\"" + macroId + "\",\"userId\":\"" + userKey + "\",\"params\":\"" + PARAMS + "\"}";
    }

    /** Grants a permission to the user "user" and returns its id. */
    private static String grant(Browser admin, String type) {
        Response added = admin.rest("POST", "settings/permissions",
                "{\"permissionType\":\"" + type + "\",\"permissionTargetType\":\"USER\",\"targetId\":\"" + USER_KEY + "\"}");
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(added.body);
        assertTrue(id.find(), added.toString());
        return id.group(1);
    }

    @Test
    void anEditorSavesTheChartsUserThenTheCheckTheStatusAndTheViewReportIt() {
        Browser viewer = viewer("jdoe");
        Response none = viewer.rest("GET", "macro/user-impersonation");
        // Before any save, the view reports no impersonation with USER_KEY, yet still answers 200.
        assertTrue(none.status == 200 && !none.body.contains(USER_KEY), none.toString());

        Browser admin = RunningHost.app("admin", 0);
        String permission = grant(admin, "USER_IMPERSONATION");
        try {
            Browser user = editor("user");
            Response saved = user.rest("PUT", "macro/user-impersonation", save(CHART_ID, USER_KEY));
            assertEquals(200, saved.status, saved.body);
            // The save response resolves the key to the user name.
            assertTrue(saved.body.contains("\"userName\":\"user\""), saved.body);

            // The check posts the macro id as "id" with the same params, and gets back the saved
            // user, canEdit and configuredImpersonatedUser.
            Response checked = user.rest("POST", "macro/user-impersonation",
                    "{\"pageId\":" + PAGE + ",\"id\":\"" + CHART_ID + "\",\"params\":\"" + PARAMS + "\"}");
            assertTrue(checked.body.contains("\"userId\":\"" + USER_KEY + "\"") && checked.body.contains("\"canEdit\":true")
                    && checked.body.contains("\"configuredImpersonatedUser\":true"), checked.toString());
            assertTrue(user.rest("GET", "macro/user-impersonation/status?userId=" + USER_KEY).body
                    .contains("\"configuredImpersonatedUser\":true"));
        } finally {
            admin.rest("DELETE", "settings/permissions/" + permission);
        }
        // The saved impersonation outlives the revoked permission: the viewer still gets the user
        // after finally runs.
        Response view = viewer.rest("GET", "macro/user-impersonation");
        assertEquals(200, view.status, view.body);
        assertTrue(view.body.contains("\"userId\":\"" + USER_KEY + "\"") && view.body.contains("\"userName\":\"user\""), view.body);
    }

    @Test
    void savingNeedsAnEditorThePermissionForTheUserAndAMacroWithNoUserYet() {
        Browser viewer = viewer("user");
        // A page-view session is refused both the save and the status call with 403.
        assertEquals(403, viewer.rest("PUT", "macro/user-impersonation", save("imp-chart-2", USER_KEY)).status);
        assertEquals(403, viewer.rest("GET", "macro/user-impersonation/status?userId=" + USER_KEY).status);

        Browser user = editor("user");
        // Without a userId, the status reports that no impersonated user is configured.
        assertTrue(user.rest("GET", "macro/user-impersonation/status").body.contains("\"configuredImpersonatedUser\":false"));
        // Without USER_IMPERSONATION, the save is refused with 400.
        assertEquals(400, user.rest("PUT", "macro/user-impersonation", save("imp-chart-2", USER_KEY)).status);

        Browser admin = RunningHost.app("admin", 0);
        String permission = grant(admin, "USER_IMPERSONATION");
        try {
            // With the permission, impersonating jdoe is still 400, because the grant covers only
            // "user"'s own key.
            assertEquals(400, user.rest("PUT", "macro/user-impersonation", save("imp-chart-2", JDOE_KEY)).status);
            assertEquals(200, user.rest("PUT", "macro/user-impersonation", save("imp-chart-2", USER_KEY)).status);
            // A second save for imp-chart-2 gives 400, because the macro already has a user.
            assertEquals(400, user.rest("PUT", "macro/user-impersonation", save("imp-chart-2", USER_KEY)).status);
        } finally {
            admin.rest("DELETE", "settings/permissions/" + permission);
        }
    }
}
