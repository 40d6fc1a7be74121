/*
 * Checks the feature flags endpoint: an admin enables SUPPORT_PAGE, another user's session then
 * lists it, and the admin disables it again. The finally block restores the disabled state even
 * when the middle assertion fails, so later tests still see the flag off. Features that are
 * unknown, or that belong to another product, give 404.
 */
package com.obvoto.atlassian.confluence.common.rest.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.obvoto.atlassian.RunningHost;
import com.obvoto.atlassian.RunningHost.Browser;

/** The enabled features, and an admin enabling and disabling one. */
class FeatureResourceTest {

    @Test
    void anAdminEnablesAndDisablesAFeature() {
        Browser admin = RunningHost.app("admin", 0);
        assertFalse(admin.rest("GET", "features").body.contains("SUPPORT_PAGE"));
        assertEquals(204, admin.rest("PUT", "features/SUPPORT_PAGE/enable").status);
        try {
            // Matching the quoted name checks it appears as a whole JSON string, seen from a
            // separate user session.
            assertTrue(RunningHost.app("user", 0).rest("GET", "features").body.contains("\"SUPPORT_PAGE\""));
        } finally {
            assertEquals(204, admin.rest("PUT", "features/SUPPORT_PAGE/disable").status);
        }
        assertFalse(admin.rest("GET", "features").body.contains("SUPPORT_PAGE"));
    }

    @Test
    void aFeatureOfAnotherProductOrNoneIsNotFound() {
        Browser admin = RunningHost.app("admin", 0);
        assertEquals(404, admin.rest("PUT", "features/LANDING_PAGE/enable").status);
        assertEquals(404, admin.rest("PUT", "features/NO_SUCH_FEATURE/disable").status);
    }
}
