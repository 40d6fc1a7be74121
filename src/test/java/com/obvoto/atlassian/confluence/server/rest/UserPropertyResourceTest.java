/*
 * Exercises the user/property REST resource over HTTP through a Browser from RunningHost.app: a
 * PUT stores a JSON value under a key for one account, and later separate GET requests list that
 * key and return its entry. Requests without accountId give 400, and a key that was never stored
 * gives 404.
 */
package com.obvoto.atlassian.confluence.server.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.obvoto.atlassian.RunningHost;
import com.obvoto.atlassian.RunningHost.Browser;

/** User properties, kept in ActiveObjects. */
class UserPropertyResourceTest {

    private static final String ACCOUNT = "?accountId=user-property-test";

    @Test
    void aStoredPropertyIsListedAndReadInLaterRequests() {
        Browser browser = RunningHost.app("user", 0);
        assertEquals(204, browser.rest("PUT", "user/property/chart-hints" + ACCOUNT, "{\"seen\":true}").status);

        assertEquals("[\"chart-hints\"]", browser.rest("GET", "user/property" + ACCOUNT).body);
        // The stored JSON comes back as a string field, so its quotes arrive escaped inside the
        // reply.
        assertEquals("{\"key\":\"chart-hints\",\"value\":\"{\\\"seen\\\":true}\"}",
                browser.rest("GET", "user/property/chart-hints" + ACCOUNT).body);
    }

    @Test
    void anAccountIsRequiredAndAnUnknownKeyIsNotFound() {
        Browser browser = RunningHost.app("user", 0);
        assertEquals(400, browser.rest("GET", "user/property").status);
        assertEquals(400, browser.rest("PUT", "user/property/chart-hints", "x").status);
        assertEquals(404, browser.rest("GET", "user/property/never-stored" + ACCOUNT).status);
    }
}
