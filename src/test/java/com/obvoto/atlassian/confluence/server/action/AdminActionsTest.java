/*
 * Tests the admin pages: for each of settings and get-started, an admin gets a page with an XSRF
 * meta token and a frame whose URL names that type and carries an ossJwt. Opening that frame URL
 * gives an app session marked as admin.
 */
package com.obvoto.atlassian.confluence.server.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.obvoto.atlassian.RunningHost;
import com.obvoto.atlassian.RunningHost.Browser;
import com.obvoto.atlassian.RunningHost.Response;

/** The settings and get-started admin pages, each framing the app of its page type. */
class AdminActionsTest {

    private static final String ACTIONS = "/admin/oss/custom-charts/";

    @Test
    void eachAdminPageFramesTheAppOfItsPageType() {
        Browser admin = new Browser();
        admin.login("admin", RunningHost.DASHBOARD_PAGE);
        for (String type : new String[] {"settings", "get-started"}) {
            Response page = admin.get(ACTIONS + type + ".action");
            assertEquals(200, page.status, page.body);
            assertTrue(page.body.contains("<meta name=\"atl_token\" content=\""), page.body);
            // Captures the frame's src value, which must have type=<page type>& and an ossJwt
            // parameter, so settings cannot frame the get-started app.
            Matcher frame = Pattern.compile("src=\"([^\"]*type=" + type + "&[^\"]*ossJwt=[^\"]*)\"").matcher(page.body);
            assertTrue(frame.find(), page.body);
            admin.openAppUrl(frame.group(1));
            // Through the admin pages, the app sees an admin, unlike the page-view app in
            // AppShellTest.
            assertEquals("true", admin.attribute("data-is-admin"));
        }
    }
}
