/*
 * Tests page-content endpoints. One returns a macro as stored in a given page version. The editor
 * render redirects a page editor to the app in edit mode. The same render refuses a reader with
 * 403, missing versions or pages with 404, and a missing pageVersion with 400.
 */
package com.obvoto.atlassian.confluence.server.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.obvoto.atlassian.RunningHost;
import com.obvoto.atlassian.RunningHost.Browser;
import com.obvoto.atlassian.RunningHost.Response;

/** A stored macro of a page version, and the editor's redirect to the app in edit mode. */
class ContentResourceTest {

    private static final String CHART = "5b1c0f1e-0001-4d6a-9a10-000000000001";

    @Test
    void historyGivesTheMacroStoredInThePageVersion() {
        Browser browser = RunningHost.app("user", 0);
        // Version 2 of the dashboard page holds the chart; the body has the macro name and its
        // stored parameter text.
        Response macro = browser.rest("GET", "content/" + RunningHost.DASHBOARD_PAGE + "/history/2/macro/id/" + CHART);
        assertEquals(200, macro.status);
        assertTrue(macro.body.contains("\"name\":\"custom-charts\"") && macro.body.contains("MYCwhgTgLgtAjEA"), macro.body);
        // Version 3 does not exist, so the same macro id gives 404.
        assertEquals(404, browser.rest("GET", "content/" + RunningHost.DASHBOARD_PAGE + "/history/3/macro/id/" + CHART).status);
    }

    @Test
    void editorRedirectsAnEditorToTheAppInEditMode() {
        Browser browser = new Browser();
        browser.login("user", RunningHost.DASHBOARD_PAGE);
        // Macro index 2 opened as issue-list in the editor lands in an app with data-mode "edit".
        browser.openEditor(RunningHost.DASHBOARD_PAGE, 2, "issue-list");
        assertEquals("edit", browser.attribute("data-mode"));
    }

    @Test
    void editorRefusesReadersAndUnknownPages() {
        Browser reader = new Browser();
        reader.login("jdoe", RunningHost.DASHBOARD_PAGE);
        String editor = RunningHost.REST + "content/render/macro/custom-charts/editor?pageId=";
        // jdoe can read but not edit, so an existing version gives 403.
        assertEquals(403, reader.get(editor + RunningHost.DASHBOARD_PAGE + "&pageVersion=2").status);
        // A missing version or page gives 404 even to a reader, and pageVersion is required:
        // omitting it gives 400.
        assertEquals(404, reader.get(editor + RunningHost.DASHBOARD_PAGE + "&pageVersion=3").status);
        assertEquals(404, reader.get(editor + "4040&pageVersion=1").status);
        assertEquals(400, reader.get(editor + RunningHost.DASHBOARD_PAGE).status);
    }
}
