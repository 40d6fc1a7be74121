/*
 * Stand-in for Jira: Jira, a whole host program, cannot be had here. A small HTTP server on the
 * JDK's HttpServer that answers the Jira, Jira Agile, Teams, Xray, Structure, Elements Connect and
 * applinks paths the plug-in calls, each answer computed from jira-data.json: issue search with
 * JQL (paged, with versionedRepresentations and changelog), fields, JQL autocomplete data and
 * suggestions, issues, issue properties, worklogs, versions, epics, teams, Xray test statuses,
 * structures, the applinks manifest and icon images.
 * Settings: system property jira.port (default 2990; 0 = any free port). From code:
 * JiraStandIn.start(port), then getBaseUrl() and stop().
 * The user is the one the application link names in the query parameter xoauth_requestor_id;
 * authentication headers are ignored.
 */
package standin.jira;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request goes through handle, which asks route for a Reply and turns a JqlException into a
 * 400 and any other failure into a 500, both in Jira's errorMessages shape. The route method
 * dispatches on exact paths and anchored patterns. The answer methods build JSON from the shared
 * JiraData, and search parses the posted JQL through Jql before paging the issues it keeps.
 */
public final class JiraStandIn {

    private static final int TEAMS_PAGE_SIZE = 50;

    private final HttpServer server;
    private final ExecutorService executor;
    private final JiraData data;

    private JiraStandIn(HttpServer server, ExecutorService executor, JiraData data) {
        this.server = server;
        this.executor = executor;
        this.data = data;
    }

    /** Starts the stand-in on the port (0 = any free port) of localhost. */
    public static JiraStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        JiraData data = new JiraData(JiraData.load(), "http://localhost:" + server.getAddress().getPort());
        JiraStandIn jira = new JiraStandIn(server, executor, data);
        server.createContext("/", jira::handle);
        server.start();
        return jira;
    }

    public String getBaseUrl() {
        return data.baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** A reply: status, content type and body. */
    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static Reply json(int status, JsonNode body) {
        return new Reply(status, "application/json;charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String message) {
        ObjectNode body = JiraData.MAPPER.createObjectNode();
        body.putArray("errorMessages").add(message);
        body.putObject("errors");
        return json(status, body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (Jql.JqlException e) {
            reply = error(400, e.getMessage());
        } catch (IOException | RuntimeException e) {
            reply = error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static int intParam(Map<String, String> params, String name, int fallback) {
        String value = params.get(name);
        return value == null || value.isBlank() ? fallback : Integer.parseInt(value.trim());
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = query(exchange);
        String user = params.get("xoauth_requestor_id");
        if (data.find("users", user) == null) {
            user = null;
        }
        if (path.equals("/rest/api/2/search")) {
            // Only POST is accepted here, whereas Jira's search also answers GET with the query in
            // URL parameters.
            if (!method.equals("POST")) {
                return error(405, "Method " + method + " is not allowed here.");
            }
            return search(JiraData.MAPPER.readTree(exchange.getRequestBody()), user);
        }
        if (!method.equals("GET")) {
            return error(405, "Method " + method + " is not allowed here.");
        }
        Matcher m;
        if (path.equals("/rest/api/2/myself")) {
            return user == null ? error(401, "You are not authenticated. Authentication required to perform this operation.")
                    : json(200, data.user(user).put("expand", "groups,applicationRoles"));
        }
        if (path.equals("/rest/api/2/field")) {
            ArrayNode fields = JiraData.MAPPER.createArrayNode();
            data.list("fields").forEach(fields::add);
            return json(200, fields);
        }
        if (path.equals("/rest/api/2/jql/autocompletedata")) {
            return json(200, autocompleteData());
        }
        if (path.equals("/rest/api/2/jql/autocompletedata/suggestions")) {
            return json(200, suggestions(params.getOrDefault("fieldName", ""), params.getOrDefault("fieldValue", "")));
        }
        if ((m = match("/rest/api/2/issue/([^/]+)", path)) != null) {
            JsonNode issue = data.issue(m.group(1));
            if (issue == null) {
                return error(404, "Issue Does Not Exist");
            }
            String fields = params.get("fields");
            return json(200, issue(issue, fields == null ? List.of("*all") : Arrays.asList(fields.split(",")), false, false));
        }
        if ((m = match("/rest/api/2/issue/([^/]+)/properties/([^/]+)", path)) != null) {
            JsonNode issue = data.issue(m.group(1));
            if (issue == null) {
                return error(404, "Issue Does Not Exist");
            }
            JsonNode value = issue.path("properties").get(m.group(2));
            if (value == null) {
                return error(404, "The property with key '" + m.group(2) + "' does not exist.");
            }
            ObjectNode property = JiraData.MAPPER.createObjectNode();
            property.put("key", m.group(2));
            property.set("value", value);
            return json(200, property);
        }
        if ((m = match("/rest/api/2/issue/([^/]+)/worklog", path)) != null) {
            JsonNode issue = data.issue(m.group(1));
            if (issue == null) {
                return error(404, "Issue Does Not Exist");
            }
            List<JsonNode> worklogs = new ArrayList<>();
            issue.path("worklogs").forEach(w -> worklogs.add(data.worklog(issue, w)));
            return json(200, page(worklogs, intParam(params, "startAt", 0), intParam(params, "maxResults", 5000), "worklogs"));
        }
        if ((m = match("/rest/api/2/version/([^/]+)", path)) != null) {
            ObjectNode version = data.version(m.group(1));
            return version == null ? error(404, "Could not find version for id '" + m.group(1) + "'") : json(200, version);
        }
        if ((m = match("/rest/agile/1.0/epic/([^/]+)", path)) != null) {
            return epic(m.group(1));
        }
        if (path.equals("/rest/teams-api/1.0/team")) {
            List<JsonNode> teams = data.list("teams");
            int from = Math.max(intParam(params, "page", 1) - 1, 0) * TEAMS_PAGE_SIZE;
            ArrayNode page = JiraData.MAPPER.createArrayNode();
            teams.subList(Math.min(from, teams.size()), Math.min(from + TEAMS_PAGE_SIZE, teams.size())).forEach(page::add);
            return json(200, page);
        }
        if ((m = match("/rest/elements-connect/2.0/nFeed/field/render/([^/]+)/([^/]+)/VIEW", path)) != null) {
            return elementsConnect(m.group(1), m.group(2));
        }
        if (path.equals("/rest/raven/1.0/api/settings/teststatuses")) {
            ArrayNode statuses = JiraData.MAPPER.createArrayNode();
            data.list("xrayTestStatuses").forEach(statuses::add);
            return json(200, statuses);
        }
        if (path.equals("/rest/structure/2.0/structure")) {
            return structures(params.get("name"));
        }
        if (path.equals("/rest/structure/1.0/config/widget")) {
            ObjectNode widget = JiraData.MAPPER.createObjectNode();
            widget.set("structureVersion", data.root.path("structurePlugin").get("version"));
            widget.set("jiraVersion", data.root.path("serverInfo").get("version"));
            return json(200, widget);
        }
        if (path.equals("/rest/applinks/1.0/manifest")) {
            return manifest();
        }
        if (data.root.path("icons").has(path)) {
            return new Reply(200, "image/png", png(data.root.path("icons").get(path).asText()));
        }
        return error(404, "Not found: " + path);
    }

    private static Matcher match(String regex, String path) {
        Matcher matcher = Pattern.compile(regex).matcher(path);
        return matcher.matches() ? matcher : null;
    }

    // ---------------------------------------------------------------- answers

    private static List<String> stringList(JsonNode node) {
        List<String> values = new ArrayList<>();
        if (node != null && node.isArray()) {
            node.forEach(v -> values.add(v.asText()));
        } else if (node != null && node.isTextual()) {
            for (String v : node.asText().split(",")) {
                if (!v.isBlank()) {
                    values.add(v.trim());
                }
            }
        }
        return values;
    }

    private Reply search(JsonNode body, String user) {
        String jql = body.path("jql").isTextual() ? body.get("jql").asText() : null;
        int startAt = body.path("startAt").asInt(0);
        int maxResults = body.has("maxResults") ? body.get("maxResults").asInt() : 50;
        List<String> fields = body.has("fields") ? stringList(body.get("fields")) : List.of("*navigable");
        List<String> expand = stringList(body.get("expand"));
        List<JsonNode> issues = new ArrayList<>();
        for (JsonNode issue : Jql.parse(jql, data, user).run(data.list("issues"))) {
            issues.add(issue(issue, fields, expand.contains("versionedRepresentations"), expand.contains("changelog")));
        }
        return json(200, page(issues, startAt, maxResults, "issues"));
    }

    /** An issue with the asked fields ("*all", "*navigable", "-id" and ids), as fields or versionedRepresentations, and its changelog. */
    private ObjectNode issue(JsonNode issue, List<String> fieldList, boolean versioned, boolean changelog) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : fieldList) {
            // Here *navigable gives every field, just as *all does, whereas Jira limits *navigable
            // to the navigable fields.
            if (id.equals("*all") || id.equals("*navigable")) {
                ids.addAll(data.fieldIds());
            } else if (data.field(id) != null && !id.equals("issuekey")) {
                ids.add(id);
            }
        }
        fieldList.stream().filter(id -> id.startsWith("-")).forEach(id -> ids.remove(id.substring(1)));
        ObjectNode node = JiraData.MAPPER.createObjectNode();
        // The expand list names only these two, whereas Jira's also lists expansions such as
        // renderedFields, names, schema and transitions.
        node.put("expand", "changelog,versionedRepresentations");
        node.set("id", issue.get("id"));
        node.put("self", data.url("/rest/api/2/issue/" + issue.get("id").asText()));
        node.set("key", issue.get("key"));
        ObjectNode fields = node.putObject(versioned ? "versionedRepresentations" : "fields");
        for (String id : ids) {
            JsonNode value = data.render(issue, id);
            if (versioned) {
                fields.putObject(id).set("1", value);
            } else {
                fields.set(id, value);
            }
        }
        if (changelog) {
            ArrayNode histories = JiraData.MAPPER.createArrayNode();
            for (JsonNode history : issue.path("changelog")) {
                ObjectNode entry = history.deepCopy();
                entry.set("author", data.user(history.get("author").asText()));
                histories.add(entry);
            }
            ObjectNode log = node.putObject("changelog");
            log.put("startAt", 0);
            log.put("maxResults", histories.size());
            log.put("total", histories.size());
            log.set("histories", histories);
        }
        return node;
    }

    private static ObjectNode page(List<JsonNode> values, int startAt, int maxResults, String name) {
        ObjectNode result = JiraData.MAPPER.createObjectNode();
        List<JsonNode> page = values.subList(Math.min(startAt, values.size()), Math.min(startAt + Math.max(maxResults, 0), values.size()));
        result.put("startAt", startAt);
        result.put("maxResults", maxResults);
        result.put("total", values.size());
        result.putArray(name).addAll(page);
        return result;
    }

    private ObjectNode autocompleteData() {
        ObjectNode result = JiraData.MAPPER.createObjectNode();
        ArrayNode fieldNames = result.putArray("visibleFieldNames");
        for (JsonNode field : data.list("fields")) {
            JiraData.Kind kind = data.kind(field.get("id").asText());
            List<String> operators = new ArrayList<>(List.of("=", "!=", "in", "not in", "is", "is not"));
            if (kind == JiraData.Kind.DATE || kind == JiraData.Kind.NUMBER) {
                operators.addAll(List.of(">", ">=", "<", "<="));
            } else if (kind == JiraData.Kind.TEXT) {
                operators = new ArrayList<>(List.of("~", "!~", "is", "is not"));
            }
            for (JsonNode clause : field.path("clauseNames")) {
                String name = clause.asText();
                ObjectNode entry = fieldNames.addObject();
                entry.put("value", name.contains(" ") ? "\"" + name + "\"" : name);
                entry.put("displayName", field.get("custom").asBoolean() && name.startsWith("cf[") ? field.get("name").asText() + " - " + name : name);
                entry.put("orderable", String.valueOf(field.path("orderable").asBoolean()));
                entry.put("searchable", String.valueOf(field.path("searchable").asBoolean()));
                entry.put("auto", String.valueOf(data.domain(field.get("id").asText()) != null || kind == JiraData.Kind.OTHER));
                if (field.get("custom").asBoolean()) {
                    entry.put("cfid", "cf[" + field.path("schema").path("customId").asText() + "]");
                }
                operators.forEach(entry.putArray("operators")::add);
            }
        }
        for (String virtual : JiraData.VIRTUAL_CLAUSES) {
            ObjectNode entry = fieldNames.addObject();
            entry.put("value", virtual);
            entry.put("displayName", virtual);
            entry.put("orderable", "false");
            entry.put("searchable", "true");
            entry.put("auto", String.valueOf(!virtual.equals("worklogDate") && !virtual.equals("text")));
        }
        ArrayNode functions = result.putArray("visibleFunctionNames");
        for (String name : Jql.DATE_FUNCTIONS) {
            ObjectNode entry = functions.addObject();
            entry.put("value", name + "()");
            entry.put("displayName", name + "()");
            entry.putArray("types").add("java.util.Date");
        }
        for (String name : Jql.LIST_FUNCTIONS) {
            ObjectNode entry = functions.addObject();
            entry.put("value", name + "()");
            entry.put("displayName", name + "()");
            entry.put("isList", String.valueOf(!name.equals("currentUser")));
        }
        ArrayNode reserved = result.putArray("jqlReservedWords");
        Jql.RESERVED.forEach(reserved::add);
        return result;
    }

    private ObjectNode suggestions(String fieldName, String fieldValue) {
        ObjectNode result = JiraData.MAPPER.createObjectNode();
        ArrayNode results = result.putArray("results");
        String fieldId = data.resolveClause(fieldName.replace("\"", ""));
        if (fieldId == null) {
            return result;
        }
        String prefix = fieldValue.replace("\"", "").toLowerCase(Locale.ROOT);
        for (String[] suggestion : data.suggestions(fieldId)) {
            // Jira's suggestions mark the matched part of displayName with bold tags; here
            // displayName is the plain name.
            if (suggestion[0].toLowerCase(Locale.ROOT).startsWith(prefix) || suggestion[1].toLowerCase(Locale.ROOT).startsWith(prefix)) {
                ObjectNode entry = results.addObject();
                entry.put("value", suggestion[0]);
                entry.put("displayName", suggestion[1]);
            }
        }
        return result;
    }

    private Reply epic(String keyOrId) {
        JsonNode issue = data.issue(keyOrId);
        if (issue == null || !"Epic".equalsIgnoreCase(issue.path("fields").path("issuetype").asText())) {
            return error(404, "Epic " + keyOrId + " does not exist or you do not have permission to see it.");
        }
        String epicNameField = null;
        for (String id : data.fieldIds()) {
            if (JiraData.EPIC_NAME.equals(data.schemaCustom(id))) {
                epicNameField = id;
            }
        }
        // The epic here lacks the color object that Jira Agile sends with each epic.
        ObjectNode epic = JiraData.MAPPER.createObjectNode();
        epic.put("id", issue.get("id").asLong());
        epic.set("key", issue.get("key"));
        epic.put("self", data.url("/rest/agile/1.0/epic/" + issue.get("id").asText()));
        epic.set("name", epicNameField == null ? null : issue.path("fields").get(epicNameField));
        epic.set("summary", issue.path("fields").get("summary"));
        epic.put("done", data.items(issue, "statusCategory").get(0).names.contains("done"));
        return json(200, epic);
    }

    private Reply elementsConnect(String issueKey, String customFieldId) {
        JsonNode issue = data.issue(issueKey);
        String fieldId = customFieldId.startsWith("customfield_") ? customFieldId : "customfield_" + customFieldId;
        if (issue == null || data.field(fieldId) == null) {
            return error(404, "Issue or field does not exist.");
        }
        StringBuilder html = new StringBuilder();
        for (JsonNode value : issue.path("fields").path(fieldId)) {
            html.append(html.length() == 0 ? "" : "<br/>").append("<span>")
                    .append(value.asText().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</span>");
        }
        return new Reply(200, "text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply structures(String name) {
        ObjectNode result = JiraData.MAPPER.createObjectNode();
        ArrayNode list = result.putArray("structures");
        for (JsonNode structure : data.list("structures")) {
            if (name == null || structure.get("name").asText().toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                ObjectNode entry = structure.deepCopy();
                entry.remove("issueKeys");
                list.add(entry);
            }
        }
        return json(200, result);
    }

    /** The applinks manifest, as JSON (the host's manifest retriever asks for JSON). */
    private Reply manifest() {
        // The answer is JSON whatever the Accept header says, whereas the applinks manifest
        // endpoint answers XML by default.
        JsonNode info = data.root.path("serverInfo");
        ObjectNode manifest = JiraData.MAPPER.createObjectNode();
        for (String prop : new String[] {"id", "name", "typeId", "version", "buildNumber", "applinksVersion"}) {
            manifest.set(prop, info.get(prop));
        }
        manifest.put("url", data.baseUrl);
        return json(200, manifest);
    }

    /** A 16x16 PNG filled with the colour (#RRGGBB) the data file gives the icon path. */
    private static byte[] png(String color) throws IOException {
        // A solid colour square replaces the icon image that Jira serves for the path.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
