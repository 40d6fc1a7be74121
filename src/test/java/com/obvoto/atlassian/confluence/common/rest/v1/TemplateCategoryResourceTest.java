/*
 * Tests template categories, which only an app opened in the page editor may reach. Categories are
 * created, searched, renamed and deleted through template/category, and the id parsed from each
 * create response drives the later calls. A GLOBAL category needs the TEMPLATE_ADMINISTER
 * permission, which the test grants to "user" through the admin settings and revokes in a finally
 * block. A second category with a taken name is refused with 409.
 */
package com.obvoto.atlassian.confluence.common.rest.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.obvoto.atlassian.RunningHost;
import com.obvoto.atlassian.RunningHost.Browser;
import com.obvoto.atlassian.RunningHost.Response;

/** Template categories, kept in ActiveObjects, for an app opened in the page editor. */
class TemplateCategoryResourceTest {

    /**
     * The user key of "user", used as the permission target.
     */
    private static final String USER_KEY = "8a7f80ad0000000000000002";

    /**
     * Logs in on the dashboard page and opens the editor for macro index 2 as custom-charts; the
     * browser returned by openEditor carries the editor session.
     */
    private static Browser editor(String user) {
        Browser browser = new Browser();
        browser.login(user, RunningHost.DASHBOARD_PAGE);
        return browser.openEditor(RunningHost.DASHBOARD_PAGE, 2, "custom-charts");
    }

    private static String id(Response response) {
        // Takes the first "id":<digits> in the body, which is the created object's id when the
        // response is a single object; the assertion prints the response when there is none.
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(response.body);
        assertTrue(id.find(), response.toString());
        return id.group(1);
    }

    @Test
    void anEditorCreatesListsRenamesAndDeletesPrivateCategories() {
        Browser user = editor("user");
        String sales = id(user.rest("POST", "template/category", "{\"name\":\"Sales boards\",\"type\":\"PRIVATE\"}"));
        String support = id(user.rest("POST", "template/category", "{\"name\":\"Support boards\",\"type\":\"PRIVATE\"}"));

        // The query SALES matches "Sales boards" and not "Support boards", so the search ignores
        // case.
        Response found = user.rest("GET", "template/category?templateType=PRIVATE&query=SALES");
        assertTrue(found.body.contains("\"name\":\"Sales boards\"") && !found.body.contains("Support"), found.body);
        // The listed category carries its creator's display name, Uma User.
        assertTrue(found.body.contains("\"displayName\":\"Uma User\""), found.body);

        assertEquals(200, user.rest("PUT", "template/category",
                "{\"id\":" + sales + ",\"name\":\"Revenue boards\",\"type\":\"PRIVATE\"}").status);
        // The renamed category is found by the lowercase "revenue"; the trailing comma keeps id 12
        // from matching 123.
        assertTrue(user.rest("GET", "template/category?query=revenue").body.contains("\"id\":" + sales + ","));

        // Both delete modes return 204; the test checks only that neither category is still
        // listed.
        assertEquals(204, user.rest("DELETE", "template/category/" + sales + "?type=CATEGORY_ONLY").status);
        assertEquals(204, user.rest("DELETE", "template/category/" + support + "?type=CASCADE").status);
        String left = user.rest("GET", "template/category?templateType=PRIVATE").body;
        assertFalse(left.contains("\"id\":" + sales + ",") || left.contains("\"id\":" + support + ","), left);
    }

    @Test
    void aSharedCategoryNeedsTemplateAdministerAndANameTakenIsRefused() {
        Browser user = editor("user");
        String global = "{\"name\":\"Company boards\",\"type\":\"GLOBAL\"}";
        // Without the permission, a GLOBAL category is refused with 403.
        assertEquals(403, user.rest("POST", "template/category", global).status);

        Browser admin = RunningHost.app("admin", 0);
        // Grants TEMPLATE_ADMINISTER to "user"; the returned permission id is deleted in finally
        // so other tests start without it.
        String permission = id(admin.rest("POST", "settings/permissions",
                "{\"permissionType\":\"TEMPLATE_ADMINISTER\",\"permissionTargetType\":\"USER\",\"targetId\":\"" + USER_KEY + "\"}"));
        try {
            String category = id(user.rest("POST", "template/category", global));
            // The same GLOBAL name a second time is refused with 409 while the first still exists;
            // the first is then deleted by CASCADE.
            assertEquals(409, user.rest("POST", "template/category", global).status);
            assertEquals(204, user.rest("DELETE", "template/category/" + category + "?type=CASCADE").status);
        } finally {
            admin.rest("DELETE", "settings/permissions/" + permission);
        }
    }

    @Test
    void onlyAnEditorReachesTheCategories() {
        // An app opened on the page view is refused, while the editor session of the same user
        // gets 200.
        assertEquals(403, RunningHost.app("user", 0).rest("GET", "template/category").status);
        assertEquals(200, editor("user").rest("GET", "template/category").status);
    }
}
