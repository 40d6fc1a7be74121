/*
 * Stand-in for Jira: Jira, a whole host program, cannot be had here. This class holds the data of
 * the Jira stand-in (read from jira-data.json on the class path) and computes from it what Jira
 * would send: issue fields expanded into Jira's JSON shapes, and the values a JQL clause or an
 * ORDER BY compares.
 */
package standin.jira;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Answers every question from the one JSON tree it is given, not from a database as Jira does. The
 * look-ups match list entries by id, key, name and similar properties, ignoring case. The
 * rendering methods turn those entries into Jira's REST shapes, with self URLs built on baseUrl.
 * The items method reduces a field of an issue to the Item values that JQL matching and ordering
 * compare. The suggestions method builds on items for autocompletion, and listFor picks the list
 * that a field's values come from.
 */
final class JiraData {

    static final ObjectMapper MAPPER = new ObjectMapper();
    static final String EPIC_LINK = "com.pyxis.greenhopper.jira:gh-epic-link";
    static final String EPIC_NAME = "com.pyxis.greenhopper.jira:gh-epic-label";
    static final String SPRINT = "com.pyxis.greenhopper.jira:gh-sprint";
    static final String TEAM = "com.atlassian.teams:rm-teams-custom-field-team";
    static final String XRAY_STATUS = "com.xpandit.plugins.xray:test-run-status-custom-field";
    /** Jira's date-time format, e.g. 2024-01-08T09:15:00.000+0000. */
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /** How many worklogs Jira puts into an issue's worklog field. */
    static final int EMBEDDED_WORKLOGS = 20;

    /** JQL clauses that are no field of the field list but that Jira understands. */
    static final List<String> VIRTUAL_CLAUSES = List.of("statusCategory", "category", "request-channel-type", "worklogDate", "worklogAuthor", "text", "filter");

    enum Kind { DATE, NUMBER, TEXT, OTHER }

    /** One value of an issue field as JQL sees it: the names it matches, how it sorts, its time/number/text. */
    static final class Item {
        final Set<String> names = new LinkedHashSet<>();
        Comparable<?> sort;
        Instant time;
        Double number;
        String text;
    }

    final JsonNode root;
    final String baseUrl;

    JiraData(JsonNode root, String baseUrl) {
        this.root = root;
        this.baseUrl = baseUrl;
    }

    static JsonNode load() throws IOException {
        try (InputStream in = JiraData.class.getResourceAsStream("/jira-data.json")) {
            if (in == null) {
                throw new IOException("jira-data.json is not on the class path");
            }
            return MAPPER.readTree(in);
        }
    }

    // ---------------------------------------------------------------- look-ups

    List<JsonNode> list(String name) {
        List<JsonNode> result = new ArrayList<>();
        root.path(name).forEach(result::add);
        return result;
    }

    /** The entry of a list whose id, key, name (or, for users, email or display name) equals the value, ignoring case. */
    JsonNode find(String listName, String value) {
        if (value == null) {
            return null;
        }
        for (JsonNode entry : root.path(listName)) {
            for (String prop : new String[] {"id", "key", "name", "emailAddress", "displayName", "title"}) {
                if (entry.hasNonNull(prop) && entry.get(prop).asText().equalsIgnoreCase(value)) {
                    return entry;
                }
            }
        }
        return null;
    }

    JsonNode issue(String keyOrId) {
        return find("issues", keyOrId);
    }

    JsonNode field(String fieldId) {
        for (JsonNode field : root.path("fields")) {
            if (field.get("id").asText().equals(fieldId)) {
                return field;
            }
        }
        return null;
    }

    /** The field id a JQL field reference names (clause name, field id, cf[n] or field name), a virtual clause, or null. */
    String resolveClause(String name) {
        for (JsonNode field : root.path("fields")) {
            if (field.get("id").asText().equalsIgnoreCase(name) || field.get("name").asText().equalsIgnoreCase(name)) {
                return field.get("id").asText();
            }
            for (JsonNode clause : field.path("clauseNames")) {
                if (clause.asText().equalsIgnoreCase(name)) {
                    return field.get("id").asText();
                }
            }
        }
        return VIRTUAL_CLAUSES.stream().filter(v -> v.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    String schemaCustom(String fieldId) {
        JsonNode field = field(fieldId);
        return field == null ? null : field.path("schema").path("custom").asText(null);
    }

    Kind kind(String fieldId) {
        if ("worklogDate".equals(fieldId)) {
            return Kind.DATE;
        }
        if ("text".equals(fieldId)) {
            return Kind.TEXT;
        }
        JsonNode field = field(fieldId);
        String type = field == null ? "" : field.path("schema").path("type").asText("");
        switch (type) {
            case "date":
            case "datetime":
                return Kind.DATE;
            case "number":
                return Kind.NUMBER;
            case "string":
                return Kind.TEXT;
            default:
                return Kind.OTHER;
        }
    }

    /** The names a literal of this field must be one of (Jira refuses other values with a 400), or null when any value goes. */
    Set<String> domain(String fieldId) {
        Set<String> names = new LinkedHashSet<>();
        JsonNode field = field(fieldId);
        String type = field == null ? fieldId : field.path("schema").path("type").asText("");
        String items = field == null ? "" : field.path("schema").path("items").asText("");
        switch ("array".equals(type) ? items : type) {
            case "project": addNames(names, "projects", "id", "key", "name"); break;
            case "issuetype": addNames(names, "issueTypes", "id", "name"); break;
            case "status": addNames(names, "statuses", "id", "name"); break;
            case "priority": addNames(names, "priorities", "id", "name"); break;
            case "resolution": addNames(names, "resolutions", "id", "name"); names.add("unresolved"); break;
            case "version": addNames(names, "versions", "id", "name"); break;
            case "user":
            case "worklogAuthor": addNames(names, "users", "name", "key", "emailAddress", "displayName"); break;
            case "statusCategory": addNames(names, "statusCategories", "id", "key", "name"); break;
            case "category": addNames(names, "projectCategories", "id", "name"); break;
            case "filter": addNames(names, "filters", "id", "name"); break;
            default: return null;
        }
        return names;
    }

    private void addNames(Set<String> names, String listName, String... props) {
        for (JsonNode entry : root.path(listName)) {
            for (String prop : props) {
                if (entry.hasNonNull(prop)) {
                    names.add(entry.get(prop).asText().toLowerCase(Locale.ROOT));
                }
            }
        }
    }

    // ---------------------------------------------------------------- rendering (Jira's JSON shapes)

    String url(String path) {
        return path == null ? null : baseUrl + path;
    }

    ObjectNode user(String name) {
        JsonNode user = find("users", name);
        if (user == null) {
            return null;
        }
        ObjectNode node = MAPPER.createObjectNode();
        node.put("self", url("/rest/api/2/user?username=" + user.get("name").asText()));
        for (String prop : new String[] {"name", "key", "emailAddress", "displayName", "active", "timeZone"}) {
            node.set(prop, user.get(prop));
        }
        node.set("avatarUrls", avatars(user.path("avatar").asText(null)));
        return node;
    }

    private ObjectNode avatars(String path) {
        ObjectNode node = MAPPER.createObjectNode();
        // All four sizes get the same URL here, whereas Jira gives each avatar size its own URL.
        for (String size : new String[] {"48x48", "24x24", "16x16", "32x32"}) {
            node.put(size, url(path));
        }
        return node;
    }

    ObjectNode project(String keyOrId) {
        JsonNode project = find("projects", keyOrId);
        if (project == null) {
            return null;
        }
        ObjectNode node = MAPPER.createObjectNode();
        node.put("self", url("/rest/api/2/project/" + project.get("id").asText()));
        node.set("id", project.get("id"));
        node.set("key", project.get("key"));
        node.set("name", project.get("name"));
        node.set("projectTypeKey", project.get("projectTypeKey"));
        node.set("avatarUrls", avatars(project.path("avatar").asText(null)));
        JsonNode category = find("projectCategories", project.path("projectCategory").asText(null));
        if (category != null) {
            ObjectNode cat = category.deepCopy();
            cat.put("self", url("/rest/api/2/projectCategory/" + category.get("id").asText()));
            node.set("projectCategory", cat);
        }
        return node;
    }

    /** An entry of a named list (issue type, status, priority, resolution) as Jira sends it, with self and iconUrl. */
    ObjectNode named(String listName, String restName, String value) {
        JsonNode entry = find(listName, value);
        if (entry == null) {
            return null;
        }
        ObjectNode node = MAPPER.createObjectNode();
        node.put("self", url("/rest/api/2/" + restName + "/" + entry.get("id").asText()));
        entry.fields().forEachRemaining(e -> {
            if (e.getKey().equals("icon")) {
                node.put("iconUrl", url(e.getValue().asText()));
            } else if (e.getKey().equals("statusCategory")) {
                JsonNode category = find("statusCategories", e.getValue().asText());
                ObjectNode cat = category.deepCopy();
                cat.put("self", url("/rest/api/2/statuscategory/" + category.get("id").asText()));
                node.set("statusCategory", cat);
            } else {
                node.set(e.getKey(), e.getValue());
            }
        });
        return node;
    }

    ObjectNode version(String id) {
        JsonNode version = find("versions", id);
        if (version == null) {
            return null;
        }
        ObjectNode node = MAPPER.createObjectNode();
        node.put("self", url("/rest/api/2/version/" + version.get("id").asText()));
        node.setAll((ObjectNode) version);
        return node;
    }

    /** A sprint the way Jira Server puts it into the sprint field: the toString of its sprint object. */
    String sprintString(JsonNode sprint) {
        // The hex after the @ is a fixed hash of the sprint id here, whereas Jira Server prints
        // the object's identity hash, which changes from run to run.
        StringBuilder text = new StringBuilder("com.atlassian.greenhopper.service.sprint.Sprint@")
                .append(Integer.toHexString(("sprint" + sprint.get("id").asText()).hashCode())).append('[');
        String[] props = {"id", "rapidViewId", "state", "name", "startDate", "endDate", "completeDate", "sequence", "goal"};
        for (int i = 0; i < props.length; i++) {
            JsonNode value = sprint.get(props[i]);
            text.append(i == 0 ? "" : ",").append(props[i]).append('=')
                    .append(value == null || value.isNull() ? "<null>" : value.asText());
        }
        return text.append(']').toString();
    }

    /** The value of one field of an issue as Jira's REST API sends it (NullNode when empty). */
    JsonNode render(JsonNode issue, String fieldId) {
        if ("timespent".equals(fieldId)) {
            long seconds = 0;
            for (JsonNode worklog : issue.path("worklogs")) {
                seconds += worklog.get("timeSpentSeconds").asLong();
            }
            return issue.has("worklogs") ? MAPPER.getNodeFactory().numberNode(seconds) : NullNode.getInstance();
        }
        if ("worklog".equals(fieldId)) {
            // Jira puts the first EMBEDDED_WORKLOGS worklogs into the issue, with the total of them all.
            ObjectNode page = MAPPER.createObjectNode();
            page.put("startAt", 0);
            page.put("maxResults", EMBEDDED_WORKLOGS);
            page.put("total", issue.path("worklogs").size());
            ArrayNode worklogs = page.putArray("worklogs");
            issue.path("worklogs").forEach(w -> {
                if (worklogs.size() < EMBEDDED_WORKLOGS) {
                    worklogs.add(worklog(issue, w));
                }
            });
            return page;
        }
        JsonNode raw = issue.path("fields").get(fieldId);
        JsonNode field = field(fieldId);
        if (field == null) {
            return NullNode.getInstance();
        }
        JsonNode schema = field.path("schema");
        if (raw == null || raw.isNull()) {
            // Jira sends the empty system lists (labels, fix versions) as [] and other empty fields as null.
            return "array".equals(schema.path("type").asText()) && schema.has("system") ? MAPPER.createArrayNode() : NullNode.getInstance();
        }
        String custom = schema.path("custom").asText("");
        if (SPRINT.equals(custom)) {
            ArrayNode sprints = MAPPER.createArrayNode();
            raw.forEach(id -> sprints.add(sprintString(find("sprints", id.asText()))));
            return sprints;
        }
        if (TEAM.equals(custom)) {
            JsonNode team = find("teams", raw.asText());
            ObjectNode node = MAPPER.createObjectNode();
            node.set("id", team.get("id"));
            node.set("name", team.get("title"));
            return node;
        }
        String type = schema.path("type").asText("");
        if ("array".equals(type)) {
            String items = schema.path("items").asText("");
            ArrayNode array = MAPPER.createArrayNode();
            // Only version items are expanded into objects; other arrays, such as components or
            // multi-user fields, go out as the data file holds them, whereas Jira sends objects
            // for those too.
            raw.forEach(value -> array.add("version".equals(items) ? version(value.asText()) : value));
            return array;
        }
        JsonNode node;
        switch (type) {
            case "project": node = project(raw.asText()); break;
            case "user": node = user(raw.asText()); break;
            case "issuetype": node = named("issueTypes", "issuetype", raw.asText()); break;
            case "status": node = named("statuses", "status", raw.asText()); break;
            case "priority": node = named("priorities", "priority", raw.asText()); break;
            case "resolution": node = named("resolutions", "resolution", raw.asText()); break;
            default: node = raw;
        }
        return node == null ? NullNode.getInstance() : node;
    }

    /** The ids of all fields an issue can send, in field-list order. */
    List<String> fieldIds() {
        List<String> ids = new ArrayList<>();
        root.path("fields").forEach(field -> ids.add(field.get("id").asText()));
        ids.remove("issuekey");
        return ids;
    }

    ObjectNode worklog(JsonNode issue, JsonNode worklog) {
        ObjectNode node = MAPPER.createObjectNode();
        node.put("self", url("/rest/api/2/issue/" + issue.get("id").asText() + "/worklog/" + worklog.get("id").asText()));
        node.set("author", user(worklog.get("author").asText()));
        // The updateAuthor always repeats the author here, whereas Jira names whoever last changed
        // the worklog. Jira also sends created and updated times, which this worklog lacks.
        node.set("updateAuthor", user(worklog.get("author").asText()));
        node.set("comment", worklog.get("comment"));
        node.set("started", worklog.get("started"));
        node.put("timeSpent", duration(worklog.get("timeSpentSeconds").asLong()));
        node.set("timeSpentSeconds", worklog.get("timeSpentSeconds"));
        node.set("id", worklog.get("id"));
        node.set("issueId", issue.get("id"));
        return node;
    }

    /** Seconds in Jira's duration format with its default 8-hour days and 5-day weeks, e.g. "1d 2h". */
    static String duration(long seconds) {
        long minutes = seconds / 60;
        long[] sizes = {5 * 8 * 60, 8 * 60, 60, 1};
        String[] units = {"w", "d", "h", "m"};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < sizes.length; i++) {
            if (minutes >= sizes[i]) {
                text.append(text.length() == 0 ? "" : " ").append(minutes / sizes[i]).append(units[i]);
                minutes %= sizes[i];
            }
        }
        return text.length() == 0 ? "0m" : text.toString();
    }

    // ---------------------------------------------------------------- JQL values

    static Instant parseTime(String text) {
        if (text.length() == 10) {
            return LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant();
        }
        if (text.endsWith("Z")) {
            return Instant.parse(text);
        }
        return OffsetDateTime.parse(text, DATE_TIME).toInstant();
    }

    private static Item item(Comparable<?> sort, String... names) {
        Item item = new Item();
        for (String name : names) {
            if (name != null) {
                item.names.add(name.toLowerCase(Locale.ROOT));
            }
        }
        item.sort = sort;
        return item;
    }

    /** The values of a field (or virtual clause) of an issue that JQL compares; empty when the field is empty. */
    List<Item> items(JsonNode issue, String fieldId) {
        List<Item> result = new ArrayList<>();
        JsonNode fields = issue.path("fields");
        switch (fieldId) {
            case "issuekey": {
                String key = issue.get("key").asText();
                int dash = key.lastIndexOf('-');
                result.add(item(String.format("%s-%010d", key.substring(0, dash), Long.parseLong(key.substring(dash + 1))), key, issue.get("id").asText()));
                return result;
            }
            case "statusCategory": {
                JsonNode category = find("statusCategories", find("statuses", fields.path("status").asText()).get("statusCategory").asText());
                result.add(item(category.get("name").asText(), category.get("id").asText(), category.get("key").asText(), category.get("name").asText()));
                return result;
            }
            case "category": {
                JsonNode category = find("projectCategories", find("projects", fields.path("project").asText()).path("projectCategory").asText(null));
                if (category != null) {
                    result.add(item(category.get("name").asText(), category.get("id").asText(), category.get("name").asText()));
                }
                return result;
            }
            case "request-channel-type": {
                JsonNode value = issue.path("properties").path("request.channel.type").path("value");
                if (value.isTextual()) {
                    result.add(textItem(value.asText()));
                }
                return result;
            }
            case "worklogDate":
            case "worklogAuthor":
                for (JsonNode worklog : issue.path("worklogs")) {
                    if (fieldId.equals("worklogDate")) {
                        result.add(timeItem(worklog.get("started").asText()));
                    } else {
                        result.add(userItem(worklog.get("author").asText()));
                    }
                }
                return result;
            case "text":
                // Jira's text clause also searches comments; here it covers only the fields whose
                // schema type is string.
                for (String id : fieldIds()) {
                    if (kind(id) == Kind.TEXT) {
                        result.addAll(items(issue, id));
                    }
                }
                return result;
            default:
        }
        JsonNode value = "timespent".equals(fieldId) ? render(issue, fieldId) : fields.get(fieldId);
        JsonNode field = field(fieldId);
        if (value == null || value.isNull() || field == null) {
            return result;
        }
        String custom = field.path("schema").path("custom").asText("");
        String type = field.path("schema").path("type").asText("");
        String items = field.path("schema").path("items").asText("");
        List<JsonNode> values = new ArrayList<>();
        if (value.isArray()) {
            value.forEach(values::add);
        } else {
            values.add(value);
        }
        for (JsonNode v : values) {
            String text = v.asText();
            if (SPRINT.equals(custom)) {
                JsonNode sprint = find("sprints", text);
                result.add(item(sprint.get("sequence").asInt(), sprint.get("id").asText(), sprint.get("name").asText()));
            } else if (TEAM.equals(custom)) {
                JsonNode team = find("teams", text);
                result.add(item(team.get("title").asText(), team.get("id").asText(), team.get("title").asText()));
            } else if (XRAY_STATUS.equals(custom)) {
                for (JsonNode status : v.path("statuses")) {
                    for (JsonNode statusResult : status.path("statusResults")) {
                        result.add(textItem(statusResult.path("latest").asText()));
                    }
                }
            } else if (EPIC_LINK.equals(custom)) {
                JsonNode epic = issue(text);
                result.add(items(epic, "issuekey").get(0));
            } else if ("version".equals(items)) {
                JsonNode version = find("versions", text);
                result.add(item(list("versions").indexOf(version), version.get("id").asText(), version.get("name").asText()));
            } else {
                switch (type) {
                    case "project": {
                        JsonNode project = find("projects", text);
                        result.add(item(project.get("key").asText(), project.get("id").asText(), project.get("key").asText(), project.get("name").asText()));
                        break;
                    }
                    case "user":
                        result.add(userItem(text));
                        break;
                    case "issuetype":
                    case "status":
                    case "priority":
                    case "resolution": {
                        String listName = listFor(fieldId, type);
                        List<JsonNode> list = list(listName);
                        JsonNode entry = find(listName, text);
                        // Jira sorts these by their position in the list (priority: highest first with DESC).
                        result.add(item(list.size() - list.indexOf(entry), entry.get("id").asText(), entry.get("name").asText()));
                        break;
                    }
                    case "date":
                    case "datetime":
                        result.add(timeItem(text));
                        break;
                    case "number": {
                        Item item = item(v.asDouble(), text);
                        item.number = v.asDouble();
                        result.add(item);
                        break;
                    }
                    default:
                        result.add(textItem(text));
                }
            }
        }
        return result;
    }

    private static Item timeItem(String text) {
        Item item = item(parseTime(text));
        item.time = (Instant) item.sort;
        return item;
    }

    private static Item textItem(String text) {
        Item item = item(text.toLowerCase(Locale.ROOT), text);
        item.text = text;
        return item;
    }

    private Item userItem(String name) {
        JsonNode user = find("users", name);
        return item(user.get("displayName").asText().toLowerCase(Locale.ROOT),
                user.get("name").asText(), user.get("key").asText(), user.get("emailAddress").asText(), user.get("displayName").asText());
    }

    /** Distinct values of a JQL field among the issues, for the autocomplete suggestions: value to display name. */
    List<String[]> suggestions(String fieldId) {
        List<String[]> result = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        if (kind(fieldId) != Kind.OTHER) {
            return result;
        }
        if ("resolution".equals(fieldId)) {
            seen.add("Unresolved");
            result.add(new String[] {"Unresolved", "Unresolved"});
        }
        for (JsonNode issue : root.path("issues")) {
            for (Item item : items(issue, fieldId)) {
                String[] suggestion = suggestion(fieldId, item);
                if (suggestion != null && seen.add(suggestion[0])) {
                    result.add(suggestion);
                }
            }
        }
        return result;
    }

    private String[] suggestion(String fieldId, Item item) {
        List<String> names = new ArrayList<>(item.names);
        JsonNode field = field(fieldId);
        String type = field == null ? fieldId : field.path("schema").path("type").asText("");
        if ("user".equals(type) || "worklogAuthor".equals(type)) {
            JsonNode user = find("users", names.get(0));
            return new String[] {user.get("name").asText(), user.get("displayName").asText()};
        }
        if ("project".equals(type)) {
            JsonNode project = find("projects", names.get(0));
            return new String[] {project.get("key").asText(), project.get("name").asText() + " (" + project.get("key").asText() + ")"};
        }
        for (String listName : new String[] {"issueTypes", "statuses", "priorities", "resolutions", "versions", "sprints", "teams", "statusCategories", "projectCategories"}) {
            if (listName.equals(listFor(fieldId, type))) {
                JsonNode entry = find(listName, names.get(0));
                String name = entry.has("title") ? entry.get("title").asText() : entry.get("name").asText();
                return new String[] {name, name};
            }
        }
        if (EPIC_LINK.equals(schemaCustom(fieldId))) {
            JsonNode epic = issue(names.get(0));
            return new String[] {epic.get("key").asText(), epic.path("fields").path("summary").asText() + " - (" + epic.get("key").asText() + ")"};
        }
        String text = item.text != null ? item.text : names.get(0);
        return new String[] {text, text};
    }

    private String listFor(String fieldId, String type) {
        String custom = schemaCustom(fieldId);
        if (SPRINT.equals(custom)) {
            return "sprints";
        }
        if (TEAM.equals(custom)) {
            return "teams";
        }
        if ("fixVersions".equals(fieldId)) {
            return "versions";
        }
        switch (type) {
            case "issuetype": return "issueTypes";
            case "status": return "statuses";
            case "priority": return "priorities";
            case "resolution": return "resolutions";
            case "statusCategory": return "statusCategories";
            case "category": return "projectCategories";
            default: return null;
        }
    }
}
