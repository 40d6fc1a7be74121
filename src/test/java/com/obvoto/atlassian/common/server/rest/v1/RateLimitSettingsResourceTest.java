/*
 * Saves and applies rate-limit settings as admin and watches jdoe's jira/status calls. A save
 * alone leaves the limiter as it was; a save with apply=true takes effect at once. The settings
 * read at the start are applied again in finally, so other tests sharing the host keep the earlier
 * limit. Invalid settings are refused with 400.
 */
package com.obvoto.atlassian.common.server.rest.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.obvoto.atlassian.RunningHost;
import com.obvoto.atlassian.RunningHost.Browser;
import com.obvoto.atlassian.RunningHost.Response;

/** The rate-limit settings, and the limit they set on the Jira calls of a user once applied. */
class RateLimitSettingsResourceTest {

    /**
     * Capacity 1, refilled by 1 every 1 hour: one call passes, the next must wait an hour, which
     * is the 3600-second Retry-After checked below.
     */
    private static final String ONE_PER_HOUR = "{\"rateLimitEnabled\":true,\"rateLimitCapacity\":1,"
            + "\"rateLimitRefillRate\":1,\"rateLimitRefillTime\":1,\"rateLimitTimeUnit\":\"HOURS\"}";

    @Test
    void appliedSettingsLimitAUsersJiraCalls() {
        Browser admin = RunningHost.app("admin", 0);
        String before = admin.rest("GET", "settings/rate-limit").body;
        Browser jdoe = RunningHost.app("jdoe", 0);
        try {
            Response saved = admin.rest("POST", "settings/rate-limit", ONE_PER_HOUR);
            assertEquals(200, saved.status);
            assertTrue(saved.body.contains("\"rateLimitCapacity\":1"), saved.body);
            // Saved but not applied: the limiter keeps its settings.
            assertEquals(200, jdoe.rest("GET", "jira/status").status);
            assertEquals(200, jdoe.rest("GET", "jira/status").status);

            assertEquals(200, admin.rest("POST", "settings/rate-limit?apply=true", ONE_PER_HOUR).status);
            // The first call after applying uses the single token, so the second one gets 429.
            assertEquals(200, jdoe.rest("GET", "jira/status").status);
            Response limited = jdoe.rest("GET", "jira/status");
            assertEquals(429, limited.status, limited.body);
            assertEquals("3600", limited.header("Retry-After"));
        } finally {
            // Restores by applying, not just saving, so the limiter itself returns to the earlier
            // limit.
            assertEquals(200, admin.rest("POST", "settings/rate-limit?apply=true", before).status);
        }
        // With the earlier settings applied again, jdoe's calls pass once more.
        assertEquals(200, jdoe.rest("GET", "jira/status").status);
    }

    @Test
    void settingsWithoutATimeUnitOrAPositiveNumberAreRefused() {
        Browser admin = RunningHost.app("admin", 0);
        // A null time unit and a capacity of 0 each make an otherwise valid body fail with 400.
        assertEquals(400, admin.rest("POST", "settings/rate-limit", ONE_PER_HOUR.replace("\"HOURS\"", "null")).status);
        assertEquals(400, admin.rest("POST", "settings/rate-limit", ONE_PER_HOUR.replace("\"rateLimitCapacity\":1", "\"rateLimitCapacity\":0")).status);
    }
}
