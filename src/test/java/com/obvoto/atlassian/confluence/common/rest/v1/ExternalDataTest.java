/*
 * Tests the external data the plug-in serves to its apps: signed URLs returned inside issue
 * fields, the teams list and the Xray statuses. Each test opens an app session through
 * RunningHost, reads a signed URL out of a chart or issue-list response, and calls it back from a
 * session. The same session must then get the icon, version, worklog or custom field value.
 * Another session, or the URL without its query, must get 403.
 */
package com.obvoto.atlassian.confluence.common.rest.v1;

import static com.obvoto.atlassian.confluence.common.rest.v1.ChartResourceTest.ok;
import static com.obvoto.atlassian.confluence.common.rest.v1.ChartResourceTest.params;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvoto.atlassian.RunningHost;
import com.obvoto.atlassian.RunningHost.Browser;
import com.obvoto.atlassian.RunningHost.Response;

/** The external data the app loads through the signed URLs that come with the issues, and teams and Xray statuses. */
class ExternalDataTest {

    /** The fields of issue SUP-1 in the issue list: a priority (icon), a fix version and an Elements Connect field. */
    private static JsonNode sup1Fields(Browser list) {
        // Asks for three fields of the single issue matched by the JQL "key = SUP-1": priority,
        // fixVersions and customfield_10400, which the test methods read back by those ids.
        String params = "{\"fields\":[{\"id\":\"priority\"},{\"id\":\"fixVersions\"},{\"id\":\"customfield_10400\"}],"
                + "\"search\":{\"type\":\"JQL\",\"query\":\"key = SUP-1\"}}";
        // The params object is wrapped as {"params": ...} before posting, and the first issue's
        // "fields" node is returned, so SUP-1 must be the only match.
        return ok(list.rest("POST", "chart/issues", "{\"params\":" + params + "}")).get("issues").get(0).get("fields");
    }

    /** A signed URL of the plug-in, called from the app that got it. */
    private static Response call(Browser app, String signedUrl) {
        // Signed URLs come back as full REST paths, while rest() takes a path after
        // RunningHost.REST, so the prefix is cut off by length; a URL not starting with that
        // prefix would be cut wrongly.
        return app.rest("GET", signedUrl.substring(RunningHost.REST.length()));
    }

    @Test
    void iconVersionAndElementsConnectValueComeThroughTheirSignedUrls() {
        Browser list = RunningHost.app("user", 1);
        JsonNode fields = sup1Fields(list);

        // The priority icon is served as image/png through its externalIconUrl, not as JSON, so
        // only status and content type are checked.
        Response icon = call(list, fields.get("priority").get("externalIconUrl").asText());
        assertEquals(200, icon.status);
        assertEquals("image/png", icon.header("Content-Type"));
        assertEquals("2024.1", ok(call(list, fields.get("fixVersions").get(0).get("externalDataUrl").asText())).get("name").asText());
        // The Elements Connect value is the signed URL itself, the first array element, and it
        // serves an HTML fragment rather than JSON.
        Response customer = call(list, fields.get("customfield_10400").get(0).asText());
        assertEquals(200, customer.status);
        assertEquals("<span>ACME Corp</span>", customer.body);
    }

    @Test
    void worklogsOfAnIssueWithMoreThanJiraEmbedsComeThroughTheirSignedUrl() {
        Browser chart = RunningHost.app("user", 0);
        String worklogDates = "\"series1\":{\"chartById\":\"custom-charts-worklog-date\","
                + "\"dateSegmentsConfiguration\":{\"grouping\":\"DAYS\",\"range\":\"ALL_DATES\"}}";
        // The worklog-date series makes the response carry the worklog as a signed URL instead of
        // inline entries; currentTime fixes "now" so the date segments do not depend on the clock.
        JsonNode issue = ok(chart.rest("POST", "chart/segmentsIssues", "{\"startAt\":0,\"maxResults\":50,\"currentTime\":{\"now\":1707400000000},\"params\":"
                + params("key = SUP-4", worklogDates) + "}")).get("issues").get(0);
        JsonNode worklogs = ok(call(chart, issue.get("fields").get("worklog").asText()));
        // SUP-4 has 21 worklogs, the count the test name calls more than Jira embeds, and the last
        // one, index 20, is step 21.
        assertEquals(21, worklogs.size());
        assertEquals("Laptop setup step 21", worklogs.get(20).get("comment").asText());
    }

    @Test
    void aSignedUrlServesOnlyWithItsTokenAndSession() {
        Browser list = RunningHost.app("user", 1);
        String version = sup1Fields(list).get("fixVersions").get(0).get("externalDataUrl").asText();
        // A second app session of the same user is refused, so the URL is bound to the session
        // that received it.
        assertEquals(403, call(RunningHost.app("user", 1), version).status);
        // Cutting at the first '?' drops the token; the URL must contain a '?', or indexOf gives
        // -1 and substring throws.
        assertEquals(403, call(list, version.substring(0, version.indexOf('?'))).status);
    }

    @Test
    void teamsAndXrayStatusesForChartsAndIssueLists() {
        Browser chart = RunningHost.app("user", 0);
        assertEquals("Charlie", ok(chart.rest("GET", "external-data/teams?page=1")).get(2).get("title").asText());
        JsonNode statuses = ok(chart.rest("GET", "external-data/xray/statuses"));
        assertEquals(5, statuses.size());
        assertEquals("PASS", statuses.get(0).get("name").asText());
        // The app opened with index 2 is refused the teams list, while the index 0 session above
        // gets it.
        assertEquals(403, RunningHost.app("user", 2).rest("GET", "external-data/teams?page=1").status);
    }
}
