/*
 * Tests the structure list a chart can search: without a query all structures come back, and a
 * query narrows them by name.
 */
package com.obvoto.atlassian.confluence.common.rest.v1;

import static com.obvoto.atlassian.confluence.common.rest.v1.ChartResourceTest.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.obvoto.atlassian.RunningHost;
import com.obvoto.atlassian.RunningHost.Browser;

/** The Jira structures a chart can search, found by name. */
class TempoStructureTest {

    @Test
    void structuresAreFoundByName() {
        Browser chart = RunningHost.app("user", 0);
        assertEquals(2, ok(chart.rest("GET", "tempo/structure")).size());
        // Two structures exist, and "support" matches only "Support queue", ignoring case; the
        // whole JSON is compared, so any field added to it breaks this assertion.
        assertEquals("[{\"id\":2,\"name\":\"Support queue\",\"description\":\"Open service requests\"}]",
                ok(chart.rest("GET", "tempo/structure?query=support")).toString());
    }
}
