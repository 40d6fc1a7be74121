/*
 * Tests the app shell. The page view embeds a frame URL carrying a signed ossJwt. Opening the app
 * page exposes session and refresh tokens as attributes, which later REST calls use. A forged JWT
 * is refused. The refresh endpoint exchanges the host's context token plus the refresh token for
 * new tokens. The context token and logging endpoints respond to an open app session.
 */
package com.obvoto.atlassian.confluence.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.obvoto.atlassian.RunningHost;
import com.obvoto.atlassian.RunningHost.Browser;
import com.obvoto.atlassian.RunningHost.Response;

/** The page view's app frame, the app page, its tokens and the calls around them. */
class AppShellTest {

    @Test
    void pageViewFramesTheSignedAppAndTheAppPageHoldsTheSessionToken() {
        Browser browser = new Browser();
        Response page = browser.login("user", RunningHost.DASHBOARD_PAGE);
        assertEquals(200, page.status);
        // The rendered page must hold the app URL with type=custom-charts and an ossJwt parameter;
        // the body is printed on failure.
        assertTrue(page.body.contains("/rest/custom-charts/1.0/app?") && page.body.contains("type=custom-charts")
                && page.body.contains("&ossJwt="), page.body);

        browser.openApp(RunningHost.DASHBOARD_PAGE, 0);
        // The length check only confirms a non-trivial token is present; the next REST call proves
        // the session works.
        assertTrue(browser.attribute("data-oss-auth-token").length() > 20);
        assertEquals("false", browser.attribute("data-is-admin"));
        // A non-admin gets data-is-admin "false", and the test host has no licence, so data-lic is
        // "none".
        assertEquals("none", browser.attribute("data-lic"));
        assertEquals(200, browser.rest("GET", "features").status);
    }

    @Test
    void appPageWithoutAValidJwtIsRefused() {
        Browser browser = new Browser();
        browser.login("user", RunningHost.DASHBOARD_PAGE);
        // A logged-in user with a forged ossJwt still gets 401, so the login session alone does
        // not open the app page.
        assertEquals(401, browser.get(RunningHost.REST + "app?type=custom-charts&ossJwt=forged").status);
    }

    @Test
    void refreshGivesNewTokensForTheRefreshToken() {
        Browser browser = RunningHost.app("user", 0);
        String refresh = browser.attribute("data-oss-refresh-token");
        // The body carries the host's context token (GET context/token), not the session token.
        String contextJwt = browser.rest("GET", "context/token").body.replaceAll(".*\"contextJwt\":\"([^\"]*)\".*", "$1");
        // The context JWT goes in the body and the refresh token in the X-OSS-AUTH-TOKEN header;
        // both are needed for a 200.
        Response tokens = browser.rest("POST", "auth/refresh", "{\"token\":\"" + contextJwt + "\"}", "X-OSS-AUTH-TOKEN", refresh);
        assertEquals(200, tokens.status, tokens.body);
        assertTrue(tokens.body.contains("\"token\"") && tokens.body.contains("\"refresh\""), tokens.body);

        // A fresh browser with no session and an empty body gets 401 with error code
        // CC_TOKEN_0002.
        Response missing = new Browser().rest("POST", "auth/refresh", "{}");
        assertEquals(401, missing.status);
        assertTrue(missing.body.contains("CC_TOKEN_0002"), missing.body);
    }

    @Test
    void contextTokenAndLogging() {
        Browser browser = RunningHost.app("user", 0);
        Response token = browser.rest("GET", "context/token");
        assertEquals(200, token.status);
        assertTrue(token.body.contains("contextJwt"));
        assertEquals(204, browser.rest("POST", "logging", "{\"message\":\"chart failed\"}").status);
    }
}
