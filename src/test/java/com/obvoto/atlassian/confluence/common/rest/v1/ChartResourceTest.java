/*
 * Exercises the chart REST endpoints end to end through sessions opened with RunningHost. Each
 * session sends GET or POST requests to paths under chart, and the test checks the status code and
 * the JSON that comes back. Request bodies are built by params, which wraps a JQL query and a
 * series fragment into chart parameters. ok asserts a 200 and parses the body with one shared
 * ObjectMapper, and keys reduces an issue array to its keys so that ordering can be compared.
 * Expected counts and keys follow from the DEMO and SUP issues the host returns.
 */
package com.obvoto.atlassian.confluence.common.rest.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvoto.atlassian.RunningHost;
import com.obvoto.atlassian.RunningHost.Browser;
import com.obvoto.atlassian.RunningHost.Response;

/** Chart counts, segments and issue-list data computed from the Jira stand-in's issues. */
class ChartResourceTest {

    /**
     * Shared by every call to ok; it is never reconfigured after construction, so reusing it
     * across reads is fine.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /** Series 1 of a custom-JQL chart with a segment of done and one of open issues. */
    private static final String DONE_AND_OPEN = """
            "series1":{"chartById":"custom-charts-custom-jql","segmentsConfiguration":{
              "done":{"query":"status = Done","visible":true},"open":{"query":"status = Open","visible":true}}}""";

    /** Chart params: a JQL search whose issues are counted, with the given series. */
    static String params(String query, String series) {
        // The query is inserted as written between JSON quotes. The series must be one or more
        // complete key-value pairs without outer braces, such as DONE_AND_OPEN or "series1":{...}.
        return """
                {"searchType":"JQL","query":"%s","aggregations":[{"type":"COUNT","aggregateBy":"ISSUES"}],
                 "customColumns":[],"displayOptions":{"chartType":"PIE"},%s}""".formatted(query, series);
    }

    /**
     * Returns the parsed body only after asserting 200, with the body as the failure message so
     * that a failing request shows the server's error text.
     */
    static JsonNode ok(Response response) {
        assertEquals(200, response.status, response.body);
        try {
            return JSON.readTree(response.body);
        } catch (JsonProcessingException e) {
            // A non-JSON body on a 200 fails the test rather than escaping as a checked exception,
            // so callers need no throws clause.
            throw new AssertionError(response.body, e);
        }
    }

    /**
     * Keeps the array order, so assertions on the result check the order the endpoint returned,
     * not just membership; an issue without a key makes get return null and asText throw.
     */
    static List<String> keys(JsonNode issues) {
        List<String> keys = new ArrayList<>();
        issues.forEach(issue -> keys.add(issue.get("key").asText()));
        return keys;
    }

    @Test
    void countsTheIssuesOfAJql() {
        Browser chart = RunningHost.app("user", 0);
        // The JQL travels URL-encoded in the query string, where %20 is a space and %3D an equals
        // sign, so this asks for project = DEMO and expects nine issues.
        assertEquals(9, ok(chart.rest("GET", "chart?jql=project%20%3D%20DEMO")).get("issues").asInt());
        // The same count taken from a POST body; four of the nine DEMO issues are Done.
        assertEquals(4, ok(chart.rest("POST", "chart", "{\"jql\":\"project = DEMO AND status = Done\"}")).get("issues").asInt());
        // A body without jql is a client error.
        assertEquals(400, chart.rest("POST", "chart", "{}").status);
    }

    @Test
    void anInvalidJqlComesBackAsTheJqlError() {
        Response response = RunningHost.app("user", 0).rest("POST", "chart", "{\"jql\":\"project = NOPE\"}");
        assertEquals(400, response.status);
        // The 400 body must echo the submitted JQL and carry Jira's message for the unknown
        // project.
        assertTrue(response.body.contains("\"jql\":\"project = NOPE\"")
                && response.body.contains("The value 'NOPE' does not exist for the field 'project'."), response.body);
    }

    @Test
    void countsASegmentAndTheTotalOfAllSegments() {
        Browser chart = RunningHost.app("user", 0);
        JsonNode done = ok(chart.rest("POST", "chart/jqlCount",
                "{\"seriesNumber\":1,\"segmentKey\":\"done\",\"params\":" + params("project = DEMO", DONE_AND_OPEN) + "}"));
        // The segment's query comes first and the chart's query second, each in parentheses,
        // joined with AND.
        assertEquals("(status = Done) AND (project = DEMO)", done.get("jql").asText());
        assertEquals(4, done.get("issues").asInt());
        JsonNode total = ok(chart.rest("POST", "chart/custom-total", "{\"params\":" + params("project = DEMO", DONE_AND_OPEN) + "}"));
        // The total covers both segments: 4 Done plus 2 Open makes 6, fewer than the project's
        // nine issues.
        assertEquals(6, total.get("issues").asInt());
    }

    @Test
    void segmentRequestsOutsideTheirSeriesAreRefused() {
        Browser chart = RunningHost.app("user", 0);
        // The series is charted by status rather than by custom JQL, so neither jqlCount nor
        // jqlSegment accepts its open segment.
        String byStatus = params("project = DEMO", "\"jiraFields\":[{\"id\":\"status\",\"name\":\"Status\"}],"
                + "\"series1\":{\"chartById\":\"status\",\"segmentsConfiguration\":{\"open\":{\"query\":\"status = Open\"}}}");
        assertEquals(400, chart.rest("POST", "chart/jqlCount", "{\"seriesNumber\":1,\"segmentKey\":\"open\",\"params\":" + byStatus + "}").status);
        assertEquals(400, chart.rest("POST", "chart/jqlSegment", "{\"seriesNumber\":1,\"segmentKey\":\"open\",\"params\":" + byStatus + "}").status);
        String customJql = params("project = DEMO", DONE_AND_OPEN);
        // With a custom-JQL series, a segment key that is not configured is refused in the same
        // way.
        assertEquals(400, chart.rest("POST", "chart/jqlCount", "{\"seriesNumber\":1,\"segmentKey\":\"nope\",\"params\":" + customJql + "}").status);
        assertEquals(400, chart.rest("POST", "chart/jqlSegment", "{\"seriesNumber\":1,\"segmentKey\":\"nope\",\"params\":" + customJql + "}").status);
        // custom-total refuses a series1 charted by status.
        assertEquals(400, chart.rest("POST", "chart/custom-total",
                "{\"params\":" + params("project = DEMO", "\"series1\":{\"chartById\":\"status\"}") + "}").status);
    }

    @Test
    void segmentsIssuesGroupTheIssuesByTheChartedField() {
        Browser chart = RunningHost.app("user", 0);
        JsonNode part = ok(chart.rest("POST", "chart/segmentsIssues",
                "{\"startAt\":0,\"maxResults\":50,\"params\":" + params("project = DEMO", "\"series1\":{\"chartById\":\"status\"}") + "}"));
        // All nine DEMO issues fit in one page, because maxResults 50 exceeds the count.
        assertEquals(9, part.get("totalIssues").asInt());
        Set<String> segments = new HashSet<>();
        // segmentFields.status is an object whose field names are the segment values; only the
        // names are collected.
        part.get("segmentFields").get("status").fieldNames().forEachRemaining(segments::add);
        assertEquals(Set.of("Done", "In Progress", "Open"), segments);
        // The fourth issue in the returned order falls in the Open segment.
        assertEquals("Open", part.get("issues").get(3).get("segmentFields").get("status").asText());

        // A dynamic range of the charted date field is left to Jira's date functions; the data was created in 2023-2024.
        assertEquals(9, createdIn(chart, "-1000w 2d", "startOfMonth(-1)"));
        // A range that ends a week back leaves no issue, while the wide range above covers all
        // nine.
        assertEquals(0, createdIn(chart, "-1w", "startOfMonth(-1)"));

        // Jira has no Tempo account field, so a chart by Tempo account ends in a Tempo error.
        Response tempo = chart.rest("POST", "chart/segmentsIssues", "{\"startAt\":0,\"maxResults\":50,\"params\":"
                + params("project = DEMO", "\"series1\":{\"chartById\":\"custom-charts-tempo-account-status\"}") + "}");
        // A series charted by a field Jira lacks fails with 500, and the body tags the error with
        // its type.
        assertEquals(500, tempo.status);
        assertTrue(tempo.body.contains("\"type\":\"TEMPO\""), tempo.body);
    }

    /**
     * Charts DEMO by created over a monthly dynamic range between from and to, and returns the
     * totalIssues of the segments response.
     */
    private static int createdIn(Browser chart, String from, String to) {
        String series = """
                "series1":{"chartById":"created","dateSegmentsConfiguration":{"grouping":"MONTHS","range":"DYNAMIC_RANGE",
                  "from":"%s","to":"%s"}}""".formatted(from, to);
        return ok(chart.rest("POST", "chart/segmentsIssues", "{\"startAt\":0,\"maxResults\":50,\"params\":"
                + params("project = DEMO", series) + "}")).get("totalIssues").asInt();
    }

    @Test
    void segmentsFromPropertiesFetchTheIssuesValueByValue() {
        Browser chart = RunningHost.app("user", 0);
        JsonNode part = ok(chart.rest("POST", "chart/segmentsFromProperties", "{\"lastPropertyStartAt\":-1,\"maxResults\":50,\"params\":"
                + params("project = SUP", "\"series1\":{\"chartById\":\"request.channel.type\"}") + "}"));
        // Issues come in the order of the passes, one channel value per pass, not in key order, so
        // SUP-2 follows SUP-3.
        assertEquals(List.of("SUP-1", "SUP-3", "SUP-2", "SUP-4"), keys(part.get("issues")));
        assertEquals("portal", part.get("issues").get(2).get("segmentFields").get("request.channel.type").asText());
        // SUP-4 has no channel: the last pass ("is empty") leaves it without a value.
        assertTrue(part.get("issues").get(3).path("segmentFields").path("request.channel.type").isMissingNode());
        // With everything fitting in one page of 50, the next-value cursor comes back as -1.
        assertEquals(-1, part.get("nextValueStartAt").asInt());

        // A body with only jql, lacking params, lastPropertyStartAt and maxResults, is refused
        // with a message about missing parameters.
        Response missing = chart.rest("POST", "chart/segmentsFromProperties", "{\"jql\":\"project = SUP\"}");
        assertEquals(400, missing.status);
        assertTrue(missing.body.contains("Parameters missing"), missing.body);
    }

    @Test
    void jqlSegmentListsTheIssuesOfOneSegment() {
        JsonNode part = ok(RunningHost.app("user", 0).rest("POST", "chart/jqlSegment",
                "{\"seriesNumber\":1,\"segmentKey\":\"open\",\"startAt\":0,\"maxResults\":50,\"params\":" + params("project = DEMO", DONE_AND_OPEN) + "}"));
        // Only the two Open issues come back, in key order, matching the 2 counted in the total
        // above.
        assertEquals(List.of("DEMO-4", "DEMO-9"), keys(part.get("issues")));
    }

    @Test
    void dateSegmentsGroupTheIssuesOfADateField() {
        Browser chart = RunningHost.app("user", 0);
        // series1 buckets the chosen date field by month between two dates and leaves out empty
        // buckets; series2 lists created and resolutiondate as the selectable date fields.
        String dates = params("project = DEMO", """
                "series1":{"chartById":"custom-charts-date","includeEmpty":false,
                  "dateSegmentsConfiguration":{"grouping":"MONTHS","range":"BETWEEN_DATES","from":"2024-01-01","to":"2024-01-31"}},
                "series2":{"chartById":"custom-charts-date-fields","segmentsConfiguration":{
                  "c":{"segments":[{"id":"c","value":"created"}]},"r":{"segments":[{"id":"r","value":"resolutiondate"}]}}}""");
        // id names the date field to bucket by, and it must be one of series2's segment values.
        JsonNode part = ok(chart.rest("POST", "chart/date-segments",
                "{\"id\":\"resolutiondate\",\"currentTime\":{\"now\":1707400000000},\"params\":" + dates + "}"));
        // segments is a nested array; the first bucket of the first group is the month checked
        // here.
        JsonNode january = part.get("segments").get(0).get(0);
        assertEquals("2024-01", january.get("fieldOption").get("value").asText());
        assertEquals(List.of("DEMO-2", "DEMO-5", "DEMO-6"), keys(january.get("issues")));

        // duedate is not among series2's date fields, so the request is refused.
        assertEquals(400, chart.rest("POST", "chart/date-segments",
                "{\"id\":\"duedate\",\"currentTime\":{\"now\":1707400000000},\"params\":" + dates + "}").status);
    }

    @Test
    void issueListAppliesItsQuickFiltersAndTheOrder() {
        Browser list = RunningHost.app("user", 1);
        String params = """
                {"fields":[{"id":"summary"},{"id":"customfield_10100"},{"id":"customfield_10102"}],"search":{"type":"JQL","query":"project = DEMO"},
                 "quickFilters":{"operation":"AND","filters":[{"id":"jql-toggle-1","name":"Bugs","query":"issuetype = Bug"}]}}""";
        JsonNode part = ok(list.rest("POST", "chart/issues", "{\"orderBy\":{\"id\":\"priority\",\"type\":\"desc\"},\"params\":" + params + "}"));
        // The search and the quick filters are each put in parentheses and joined with AND, the
        // filter group inside its own pair, and orderBy becomes a trailing ORDER BY.
        assertEquals("(project = DEMO) AND ((issuetype = Bug)) ORDER BY priority desc", part.get("jql").asText());
        assertEquals(List.of("DEMO-4", "DEMO-9"), keys(part.get("issues")));
        assertEquals("Checkout", part.get("issues").get(0).get("fields").get("customfield_10100").get("name").asText());
        // Jira Server sends sprints as strings: the list shows each as its attributes, state in lower case, <null> as null.
        JsonNode sprint = part.get("issues").get(0).get("fields").get("customfield_10102").get(0);
        assertEquals("DEMO Sprint 2", sprint.get("name").asText());
        assertEquals("active", sprint.get("state").asText());
        // A sprint attribute sent as <null> must arrive as JSON null, not as the text.
        assertTrue(sprint.get("completeDate").isNull(), sprint.toString());
        JsonNode ascending = ok(list.rest("POST", "chart/issues", "{\"orderBy\":{\"id\":\"priority\",\"type\":\"asc\"},\"params\":" + params + "}"));
        // Reversing the order direction reverses the two Bugs.
        assertEquals(List.of("DEMO-9", "DEMO-4"), keys(ascending.get("issues")));
    }

    @Test
    void aQueryOnSeveralLinesKeepsItsSearchPartBeforeItsOrder() {
        Browser list = RunningHost.app("user", 1);
        String params = """
                {"fields":[{"id":"summary"}],"search":{"type":"JQL","query":"project = DEMO\\nAND status = Open\\nORDER BY key"},
                 "quickFilters":{"operation":"AND","filters":[{"id":"jql-toggle-1","name":"Bugs","query":"issuetype = Bug"}]},
                 "smartLabels":[{"id":"jql-toggle-s","query":"issuetype = Story\\nAND project = DEMO\\nORDER BY key"}]}""";
        // The trailing ORDER BY line is split from the search and moved after the quick filter,
        // while the line break inside the search part stays.
        assertEquals("(project = DEMO\nAND status = Open) AND ((issuetype = Bug)) ORDER BY key", ok(list.rest("POST", "chart/issues", "{\"params\":" + params + "}")).get("jql").asText());
        // The label's own ORDER BY is dropped before matching; of the three ids, 10002 and 10003
        // match the Story query.
        assertEquals("[10002,10003]", ok(list.rest("POST", "chart/smart-labels", "{\"issueIds\":[10002,10003,10004],\"params\":" + params + "}"))
                .get("matches").get(0).get("matchedIssues").toString());
    }

    @Test
    void anIssueListShowsTheRequestChannelOfEachIssue() {
        String params = """
                {"fields":[{"id":"summary"},{"id":"request.channel.type"}],"search":{"type":"JQL","query":"project = SUP ORDER BY key"}}""";
        JsonNode issues = ok(RunningHost.app("user", 1).rest("POST", "chart/issues", "{\"params\":" + params + "}")).get("issues");
        // The second SUP issue by key shows portal as its channel, returned as plain text.
        assertEquals("portal", issues.get(1).get("fields").get("request.channel.type").asText(), issues.toString());
    }

    @Test
    void smartLabelsMatchTheIssuesOfEachLabel() {
        Browser list = RunningHost.app("user", 1);
        String params = """
                {"fields":[{"id":"summary"}],"search":{"type":"JQL","query":"project = DEMO"},"smartLabels":[
                 {"id":"jql-toggle-a","query":"priority = High"},{"id":"jql-toggle-b","query":"labels = regression"},
                 {"id":"jql-toggle-c","query":"nofield = x"},%s
                 {"id":"jql-toggle-l","query":"issuetype = Story ORDER BY key"}]}""".formatted(
                "{\"id\":\"jql-toggle-d\",\"query\":\"status = Done\"},".repeat(8));
        // The labels are three singles, eight identical Done labels from repeat, and a Story
        // label, twelve in all, so the chunking by ten is crossed.
        JsonNode matches = ok(list.rest("POST", "chart/smart-labels", "{\"issueIds\":[10002,10003,10004],\"params\":" + params + "}")).get("matches");
        // Twelve labels go to Jira in chunks of ten; each matches only the given issues (DEMO-1 is High too), its ORDER BY left out.
        assertEquals(12, matches.size());
        assertEquals("[10003]", matches.get(0).get("matchedIssues").toString());
        assertEquals("[10004]", matches.get(1).get("matchedIssues").toString());
        // An invalid label query is reported as that label's errors instead of failing the whole
        // request.
        assertEquals("Field 'nofield' does not exist or you do not have permission to view it.", matches.get(2).get("errors").get(0).asText());
        // Index 10 is the last of the eight Done labels at indices 3 to 10, and among the given
        // ids it matches only 10002.
        assertEquals("[10002]", matches.get(10).get("matchedIssues").toString());
        assertEquals("[10002,10003]", matches.get(11).get("matchedIssues").toString());
        // An empty id list is refused.
        assertEquals(400, list.rest("POST", "chart/smart-labels", "{\"issueIds\":[],\"params\":" + params + "}").status);
    }

    @Test
    void autocompleteDataIsForTheEditor() {
        Browser editor = new Browser();
        editor.login("user", RunningHost.DASHBOARD_PAGE);
        // autocompletedata answers once the editor has been opened for the page; the same user's
        // session from RunningHost.app gets 403.
        editor.openEditor(RunningHost.DASHBOARD_PAGE, 2, "custom-charts");
        JsonNode data = ok(editor.rest("GET", "chart/autocompletedata"));
        assertTrue(data.get("visibleFieldNames").toString().contains("{\"value\":\"status\""), data.toString());
        assertEquals(403, RunningHost.app("user", 0).rest("GET", "chart/autocompletedata").status);
    }

    @Test
    void anAnonymousViewerReadsJiraWithoutAUser() {
        Browser anonymous = new Browser();
        // A null user name logs in no one, and 1071 is passed as given to both login and openApp.
        anonymous.login(null, 1071);
        anonymous.openApp(1071, 0);
        assertEquals(9, ok(anonymous.rest("GET", "chart?jql=project%20%3D%20DEMO")).get("issues").asInt());
        // Without a user, currentUser() matches nothing, while the logged-in user has five
        // assigned issues.
        assertEquals(0, ok(anonymous.rest("POST", "chart", "{\"jql\":\"assignee = currentUser()\"}")).get("issues").asInt());
        assertEquals(5, ok(RunningHost.app("user", 0).rest("POST", "chart", "{\"jql\":\"assignee = currentUser()\"}")).get("issues").asInt());
    }
}
