/*
 * Each test saves colours as admin, reads them back as a separate user session, and in finally
 * posts back the body it read before. The shared host therefore keeps its earlier colours for
 * other tests. Entries that are not valid hex colours are dropped on save.
 */
package com.obvoto.atlassian.common.server.rest.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.obvoto.atlassian.RunningHost;
import com.obvoto.atlassian.RunningHost.Browser;
import com.obvoto.atlassian.RunningHost.Response;

/** Custom colours and app theme colours, saved by an admin and read by users; bad hex colours are dropped. */
class ColorsTest {

    @Test
    void anAdminSavesCustomColoursWithoutTheBadOnes() {
        Browser admin = RunningHost.app("admin", 0);
        String before = admin.rest("GET", "colors").body;
        try {
            // #12ab34 is a valid hex colour; red is a name, not hex, and must be missing both from
            // the save answer and from later reads.
            Response saved = admin.rest("POST", "colors", "[{\"hexColor\":\"#12ab34\",\"index\":0},{\"hexColor\":\"red\",\"index\":1}]");
            assertEquals(200, saved.status);
            assertFalse(saved.body.contains("red"), saved.body);
            String read = RunningHost.app("user", 0).rest("GET", "colors").body;
            assertTrue(read.contains("\"#12ab34\"") && !read.contains("red"), read);
        } finally {
            // The earlier GET body is posted unchanged as the restore payload.
            admin.rest("POST", "colors", before);
        }
    }

    @Test
    void anAdminSavesAppThemeColoursWithoutTheBadOnes() {
        Browser admin = RunningHost.app("admin", 0);
        String before = admin.rest("GET", "app-theme-colors").body;
        try {
            // #12345 has five hex digits, so accent is dropped and only primary remains.
            Response saved = admin.rest("POST", "app-theme-colors", "{\"primary\":\"#0052cc\",\"accent\":\"#12345\"}");
            assertEquals(200, saved.status);
            assertEquals("{\"primary\":\"#0052cc\"}", saved.body);
            assertEquals("{\"primary\":\"#0052cc\"}", RunningHost.app("user", 0).rest("GET", "app-theme-colors").body);
        } finally {
            admin.rest("POST", "app-theme-colors", before);
        }
    }
}
