/*
 * Checks the status of the Jira application link as the app sees it, including build number and
 * display URL, and whether the Structure plug-in is enabled in the linked Jira. Both tests read
 * JSON through ok() and assert single properties.
 */
package com.obvoto.atlassian.confluence.common.rest.v1;

import static com.obvoto.atlassian.confluence.common.rest.v1.ChartResourceTest.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvoto.atlassian.RunningHost;
import com.obvoto.atlassian.RunningHost.Browser;

/** The Jira application link's status and whether Jira has the Structure app. */
class JiraStatusTest {

    @Test
    void theLinkedJiraKnowsTheUser() {
        JsonNode status = ok(RunningHost.app("jdoe", 0).rest("GET", "jira/status"));
        assertTrue(status.get("configured").asBoolean());
        assertTrue(status.get("impersonatedAppLink").asBoolean());
        // The build number is the one the test host's Jira reports; the display URL must match the
        // URL RunningHost holds for Jira.
        assertEquals(912000, status.get("buildNumber").asInt());
        assertEquals(RunningHost.host().getJiraUrl(), status.get("jiraDisplayUrl").asText());
    }

    @Test
    void theStructureAppIsEnabledInJira() {
        Browser chart = RunningHost.app("user", 0);
        assertTrue(ok(chart.rest("GET", "plugins/status/com.almworks.jira.structure")).get("enabled").asBoolean());
    }
}
