/*
 * Tests the macro renderings on a page. The view mode frames each macro's app type with its macro
 * id. The preview mode renders a draft and caches its macros so the app can read a macro that is
 * not yet saved. The pdf mode shows a notice until the app has stored an exported image, then an
 * img with that image. The editor placeholder is a PNG per app type.
 */
package com.obvoto.atlassian.confluence.server.macro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.obvoto.atlassian.RunningHost;
import com.obvoto.atlassian.RunningHost.Browser;
import com.obvoto.atlassian.RunningHost.Response;

/** The three macros on a page view (display, preview, pdf) and their editor placeholder. */
class MacroTest {

    /** Page 1003: a saved chart, and a draft that adds an unsaved issue list. */
    private static final long DRAFT_PAGE = 1003;
    /**
     * Macro ids of the draft page: the saved chart at index 0 and the unsaved issue list.
     */
    private static final String DRAFT_CHART = "5b1c0f1e-0004-4d6a-9a10-000000000004";
    private static final String DRAFT_ISSUE_LIST = "5b1c0f1e-0005-4d6a-9a10-000000000005";

    @Test
    void eachMacroFramesItsAppType() {
        Browser browser = new Browser();
        String page = browser.login("jdoe", RunningHost.DASHBOARD_PAGE).body;
        String[] types = {"custom-charts", "issue-list", "simple-search"};
        for (int i = 0; i < types.length; i++) {
            // Dashboard macro ids follow 5b1c0f1e-000n-...-00000000000n for n = i+1, so index 0 is
            // ...0001 with type custom-charts; the pattern holds only for single-digit n.
            assertTrue(page.contains("macroId=5b1c0f1e-000" + (i + 1) + "-4d6a-9a10-00000000000" + (i + 1) + "&mode=view")
                    && page.contains("type=" + types[i] + "&"), page);
            // Opening index i must give an app in view mode, so the index order matches the types
            // array.
            browser.openApp(RunningHost.DASHBOARD_PAGE, i);
            assertEquals("view", browser.attribute("data-mode"));
        }
    }

    @Test
    void previewFramesTheDraftAndCachesItsMacrosForTheApp() {
        Browser browser = new Browser();
        browser.login("user", DRAFT_PAGE);
        String history = "content/" + DRAFT_PAGE + "/history/1/macro/id/" + DRAFT_ISSUE_LIST;
        // Before any preview, the unsaved issue list has no stored macro in version 1, so history
        // gives 404.
        assertEquals(404, browser.rest("GET", history).status);

        String preview = browser.get("/pages/viewpage.action?pageId=" + DRAFT_PAGE + "&outputType=preview").body;
        // The preview render frames the draft's issue list in preview mode.
        assertTrue(preview.contains("macroId=" + DRAFT_ISSUE_LIST + "&mode=preview"), preview);
        Response cached = browser.rest("GET", history);
        assertEquals(200, cached.status);
        // After the preview, the same history call returns the cached macro with its name and its
        // stored parameter text.
        assertTrue(cached.body.contains("\"name\":\"issue-list\"") && cached.body.contains("HYewLgpgzgtANgSymIA"), cached.body);
    }

    @Test
    void pdfShowsTheExportedImageOnceTheAppStoredIt() {
        Browser browser = new Browser();
        browser.login("user", DRAFT_PAGE);
        String pdf = "/pages/viewpage.action?pageId=" + DRAFT_PAGE + "&outputType=pdf";
        // Before the app stores an image, the pdf holds a wait notice instead of an image.
        assertTrue(browser.get(pdf).body.contains("<p>Chart not exported. Please wait for the chart to fully load"));

        browser.openApp(DRAFT_PAGE, 0);
        String image = "data:image/png;base64,iVBORw0KGgo=";
        // The data URL is sent as plain text and stored under the chart's macro id, which the pdf
        // rendering reads.
        assertEquals(204, browser.rest("PUT", "app/imageCache/" + DRAFT_CHART, image, "Content-Type", "text/plain").status);
        // The stored data URL is written unchanged into the img src.
        assertTrue(browser.get(pdf).body.contains("<img style=\"width:100%;\" src=\"" + image + "\"/>"));
    }

    @Test
    void editorPlaceholderIsAnImageOfTheAppType() {
        Browser browser = new Browser();
        for (String type : new String[] {"custom-charts", "issue-list", "simple-search"}) {
            Response image = browser.get(RunningHost.REST + "app/placeholder?type=" + type);
            assertEquals(200, image.status);
            // The check relies on the body being decoded so that the PNG signature's non-ASCII
            // first byte becomes U+FFFD, followed by "PNG" and an IHDR chunk.
            assertTrue(image.body.startsWith("\uFFFDPNG") && image.body.contains("IHDR"), type);
        }
        // A type outside the three app types is rejected with 400.
        assertEquals(400, browser.get(RunningHost.REST + "app/placeholder?type=gadget").status);
    }
}
