/*
 * Drives the REST pipeline of the running host through RunningHost browsers. It covers the token
 * check, the admin and editor role filters, the feature switch, the JSON error answers and the
 * security headers of the app page. All tests share one host, so the test that disables a feature
 * turns it back on in finally.
 */
package com.obvoto.atlassian.common.server.rest.filter.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.obvoto.atlassian.RunningHost;
import com.obvoto.atlassian.RunningHost.Browser;
import com.obvoto.atlassian.RunningHost.Response;

/** The session token of the app page on later calls, the filters of the annotations, the exception mappers. */
class PipelineTest {

    @Test
    void theAppSessionTokenAuthenticatesCallsFromItsWindowOnly() {
        Browser browser = RunningHost.app("user", 0);
        assertEquals(200, browser.rest("GET", "features").status);
        // Same session and token, but another window id: the token is bound to its window, so the
        // call is refused.
        assertEquals(401, browser.rest("GET", "features", null, "X-OSS-WINDOW-ID", "another-window").status);
        // A fresh Browser has no cookies and sends no token headers.
        Response anonymous = new Browser().rest("GET", "features");
        assertEquals(401, anonymous.status);
        // The refusal comes back as a JSON body that carries the status.
        assertTrue(anonymous.body.contains("\"status\":401"), anonymous.body);
    }

    @Test
    void adminCallsAreForbiddenToOtherUsers() {
        // Enabling a feature needs an admin; a plain user with a valid app session gets 403, not
        // 401.
        assertEquals(403, RunningHost.app("user", 0).rest("PUT", "features/SUPPORT_PAGE/enable").status);
    }

    @Test
    void callsOfADisabledFeatureAreNotFound() {
        // An admin editing the page: both the admin and the editor role hold, so only the feature decides.
        Browser admin = new Browser();
        admin.login("admin", RunningHost.DASHBOARD_PAGE);
        // The editor URL is used instead of openApp so that the session also holds the editor
        // role.
        Response editor = admin.get(RunningHost.REST + "content/render/macro/custom-charts/editor?pageId=" + RunningHost.DASHBOARD_PAGE + "&pageVersion=2");
        assertEquals(303, editor.status);
        // The 303 Location is absolute; it is cut back to a path for openAppUrl.
        admin.openAppUrl(editor.header("Location").substring(RunningHost.url("").length()));
        assertEquals(204, admin.rest("PUT", "features/CUSTOM_CHARTS_TEMPLATES/disable").status);
        // The finally block enables the feature again even when the 404 check fails, so later
        // tests on the shared host still see it.
        try {
            assertEquals(404, admin.rest("GET", "template/category").status);
        } finally {
            assertEquals(204, admin.rest("PUT", "features/CUSTOM_CHARTS_TEMPLATES/enable").status);
        }
    }

    @Test
    void theAppPageCarriesTheBrowserSecurityHeaders() {
        Browser browser = new Browser();
        // Only the page is fetched here, not openApp, so that the raw app page response and its
        // headers can be checked.
        Matcher frame = Pattern.compile("src=\"([^\"]*ossJwt=[^\"]*)\"").matcher(browser.login("user", RunningHost.DASHBOARD_PAGE).body);
        assertTrue(frame.find());
        Response app = browser.get(frame.group(1));
        assertEquals(200, app.status);
        assertEquals("SAMEORIGIN", app.header("X-Frame-Options"));
        assertEquals("frame-ancestors 'self'", app.header("Content-Security-Policy"));
        assertEquals("nosniff", app.header("X-Content-Type-Options"));
    }
}
