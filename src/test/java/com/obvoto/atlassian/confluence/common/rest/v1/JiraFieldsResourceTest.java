/*
 * Tests the field endpoints used to author charts and searches. A GET returns all Jira fields, but
 * only to the session opened with index 2. A POST returns only the fields a chart's params use,
 * and rejects a body without params. field/option returns Jira's suggestions for a field name and
 * an optional typed value.
 */
package com.obvoto.atlassian.confluence.common.rest.v1;

import static com.obvoto.atlassian.confluence.common.rest.v1.ChartResourceTest.ok;
import static com.obvoto.atlassian.confluence.common.rest.v1.ChartResourceTest.params;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvoto.atlassian.RunningHost;
import com.obvoto.atlassian.RunningHost.Browser;

/** The Jira fields and field options that chart and search authoring offer. */
class JiraFieldsResourceTest {

    @Test
    void theSimpleSearchGetsTheJiraFields() {
        JsonNode fields = ok(RunningHost.app("user", 2).rest("GET", "field"));
        // The message argument prints the whole field list when the exact Epic Link entry, with
        // its clause id cf[10100], is not found.
        assertTrue(fields.toString().contains("{\"id\":\"customfield_10100\",\"name\":\"Epic Link\",\"clauseId\":\"cf[10100]\",\"clauseName\":\"Epic Link\""),
                fields.toString());
        assertTrue(fields.toString().contains("{\"id\":\"statusCategory\""), fields.toString());
        // The index 0 session is refused the full list that the index 2 session gets.
        assertEquals(403, RunningHost.app("user", 0).rest("GET", "field").status);
    }

    @Test
    void aChartGetsTheFieldsOfItsParams() {
        Browser chart = RunningHost.app("user", 0);
        // The params name one series field, priority, so exactly one field with clauseId
        // "priority" comes back.
        JsonNode fields = ok(chart.rest("POST", "field", params("project = DEMO", "\"series1\":{\"chartById\":\"priority\"}")));
        assertEquals(1, fields.size());
        assertEquals("priority", fields.get(0).get("clauseId").asText());
        // only a chart or an issue list has params to read
        assertEquals(400, RunningHost.app("user", 2).rest("POST", "field", "{}").status);
    }

    @Test
    void fieldOptionsAreJirasSuggestions() {
        Browser search = RunningHost.app("user", 2);
        JsonNode options = ok(search.rest("GET", "field/option?fieldName=status&fieldValue=In"));
        // The null-valued extra keys are stripped from the JSON text so that the comparison covers
        // only value and displayName; the typed "In" leaves one status.
        assertEquals("[{\"value\":\"In Progress\",\"displayName\":\"In Progress\"}]",
                options.toString().replace(",\"info\":null,\"iconUrl\":null,\"externalDataUrl\":null,\"externalIconUrl\":null", ""));
        // Without fieldValue, all three assignee options are returned.
        assertEquals(3, ok(search.rest("GET", "field/option?fieldName=assignee")).size());
        // fieldName is required; fieldValue alone gives 400.
        assertEquals(400, search.rest("GET", "field/option?fieldValue=In").status);
    }
}
