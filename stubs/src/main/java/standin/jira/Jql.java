/*
 * Stand-in for Jira: Jira, a whole host program, cannot be had here. This class reads the JQL that
 * the plug-in sends to the Jira stand-in's /rest/api/2/search and runs it over the issues of the
 * data file: clauses with =, !=, ~, !~, >, >=, <, <=, IN, NOT IN, IS [NOT] EMPTY|NULL; AND, OR,
 * NOT and parentheses; a few of Jira's functions; ORDER BY. JQL it cannot read raises
 * JqlException, which the stand-in answers with a 400 like Jira.
 */
package standin.jira;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a JQL string into a filter and an ordering over JSON issues. tokenize splits the text into
 * tokens. A recursive descent through parseOr, parseAnd, parseNot and parseClause then builds
 * nested predicates, with NOT binding tighter than AND and AND tighter than OR. parseOrderBy
 * chains one comparator per sort field. Field names, field kinds and allowed values are checked
 * against JiraData during parsing, so bad JQL fails in parse and not in run. run filters with the
 * predicate and sorts the matches, always breaking ties by issue key.
 */
final class Jql {

    static final class JqlException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        JqlException(String message) {
            super(message);
        }
    }

    /** Words the parser reads as JQL keywords; they must be quoted to be used as values. */
    static final List<String> RESERVED = List.of("and", "or", "not", "in", "is", "empty", "null", "order", "by", "asc", "desc");
    /** Functions this stand-in evaluates; "list" ones give values for IN, the others a date. */
    static final List<String> DATE_FUNCTIONS = List.of("now", "startOfDay", "endOfDay", "startOfWeek", "endOfWeek",
            "startOfMonth", "endOfMonth", "startOfYear", "endOfYear");
    static final List<String> LIST_FUNCTIONS = List.of("currentUser", "openSprints", "closedSprints", "futureSprints",
            "releasedVersions", "unreleasedVersions", "structure");

    private static final List<String> OPERATORS = List.of("=", "!=", "~", "!~", ">", ">=", "<", "<=");
    private static final Pattern PERIOD = Pattern.compile("([+-]?\\d+)([yMwdhm])");
    private static final DateTimeFormatter[] DATE_FORMATS = {
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"), DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")};

    /** A token: kind is one of W (word), S (quoted string), ( ) , or an operator. */
    private static final class Token {
        final String kind;
        final String text;

        Token(String kind, String text) {
            this.kind = kind;
            this.text = text;
        }

        boolean is(String keyword) {
            return "W".equals(kind) && text.equalsIgnoreCase(keyword);
        }
    }

    /** One operand value: a literal, or what a function gave (a time, or values). */
    private static final class Operand {
        String literal;
        Instant time;
        boolean empty;
    }

    private final JiraData data;
    private final String user;
    private final List<Token> tokens = new ArrayList<>();
    private int pos;
    private Predicate<JsonNode> where = issue -> true;
    private Comparator<JsonNode> order;

    private Jql(JiraData data, String user) {
        this.data = data;
        this.user = user;
    }

    /** Parses a JQL query (null or blank = all issues), checked against the data; the user is the one currentUser() names. */
    static Jql parse(String jql, JiraData data, String user) {
        Jql query = new Jql(data, user);
        query.tokenize(jql == null ? "" : jql);
        if (!query.atEnd() && !query.peek().is("order")) {
            query.where = query.parseOr();
        }
        if (!query.atEnd()) {
            query.parseOrderBy();
        }
        return query;
    }

    /** The matching issues, in ORDER BY order (issue key when there is none). */
    List<JsonNode> run(List<JsonNode> issues) {
        Comparator<JsonNode> byKey = sortBy("issuekey", false);
        List<JsonNode> result = new ArrayList<>();
        issues.stream().filter(where).sorted(order == null ? byKey : order.thenComparing(byKey)).forEach(result::add);
        return result;
    }

    // ---------------------------------------------------------------- tokens

    private void tokenize(String text) {
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"' || c == '\'') {
                StringBuilder value = new StringBuilder();
                int j = i + 1;
                while (j < text.length() && text.charAt(j) != c) {
                    if (text.charAt(j) == '\\' && j + 1 < text.length()) {
                        j++;
                    }
                    value.append(text.charAt(j++));
                }
                if (j >= text.length()) {
                    throw new JqlException("Error in the JQL Query: The quoted string '" + value + "' has not been completed.");
                }
                tokens.add(new Token("S", value.toString()));
                i = j + 1;
            } else if ("(),".indexOf(c) >= 0) {
                tokens.add(new Token(String.valueOf(c), String.valueOf(c)));
                i++;
            } else if ("=!~<>".indexOf(c) >= 0) {
                String op = text.startsWith("!=", i) || text.startsWith("!~", i) || text.startsWith(">=", i) || text.startsWith("<=", i)
                        ? text.substring(i, i + 2) : String.valueOf(c);
                if (op.equals("!")) {
                    throw new JqlException("Error in the JQL Query: The character '!' is a reserved JQL character. You must enclose it in a string or use the escape '\\u0021' instead.");
                }
                tokens.add(new Token(op, op));
                i += op.length();
            } else {
                int j = i;
                while (j < text.length() && !Character.isWhitespace(text.charAt(j)) && "(),\"'=!~<>".indexOf(text.charAt(j)) < 0) {
                    j++;
                }
                tokens.add(new Token("W", text.substring(i, j)));
                i = j;
            }
        }
    }

    private boolean atEnd() {
        return pos >= tokens.size();
    }

    private Token peek() {
        return atEnd() ? new Token("end", "") : tokens.get(pos);
    }

    private Token next(String expected) {
        if (atEnd()) {
            throw new JqlException("Error in the JQL Query: Expecting " + expected + " but got the end of the query.");
        }
        return tokens.get(pos++);
    }

    private JqlException unexpected(String expected, Token token) {
        return new JqlException("Error in the JQL Query: Expecting " + expected + " but got '" + token.text + "'.");
    }

    // ---------------------------------------------------------------- where

    private Predicate<JsonNode> parseOr() {
        Predicate<JsonNode> left = parseAnd();
        while (peek().is("or")) {
            pos++;
            left = left.or(parseAnd());
        }
        return left;
    }

    private Predicate<JsonNode> parseAnd() {
        Predicate<JsonNode> left = parseNot();
        while (peek().is("and")) {
            pos++;
            left = left.and(parseNot());
        }
        return left;
    }

    private Predicate<JsonNode> parseNot() {
        if (peek().is("not")) {
            pos++;
            return parseNot().negate();
        }
        if (peek().kind.equals("(")) {
            pos++;
            Predicate<JsonNode> inner = parseOr();
            Token close = next("')'");
            if (!close.kind.equals(")")) {
                throw unexpected("')'", close);
            }
            return inner;
        }
        return parseClause();
    }

    private Predicate<JsonNode> parseClause() {
        Token name = next("a field name");
        if (!name.kind.equals("W") && !name.kind.equals("S") || name.kind.equals("W") && RESERVED.contains(name.text.toLowerCase(Locale.ROOT))) {
            throw unexpected("a field name", name);
        }
        String fieldId = data.resolveClause(name.text);
        if (fieldId == null) {
            throw new JqlException("Field '" + name.text + "' does not exist or you do not have permission to view it.");
        }
        Token opToken = next("an operator");
        String op;
        if (opToken.is("in")) {
            op = "in";
        } else if (opToken.is("not") && peek().is("in")) {
            pos++;
            op = "not in";
        } else if (opToken.is("is")) {
            op = "is";
            if (peek().is("not")) {
                pos++;
                op = "is not";
            }
        } else if (OPERATORS.contains(opToken.kind)) {
            op = opToken.kind;
        } else {
            throw unexpected("operator", opToken);
        }
        List<Operand> operands = new ArrayList<>();
        if (op.equals("in") || op.equals("not in")) {
            if (peek().kind.equals("(")) {
                pos++;
                do {
                    operands.addAll(parseOperand(fieldId, name.text));
                } while (next("',' or ')'").kind.equals(","));
                if (!tokens.get(pos - 1).kind.equals(")")) {
                    throw unexpected("')'", tokens.get(pos - 1));
                }
            } else {
                operands.addAll(parseOperand(fieldId, name.text));
            }
        } else {
            operands.addAll(parseOperand(fieldId, name.text));
        }
        boolean empty = operands.stream().anyMatch(o -> o.empty);
        if (op.startsWith("is") && !empty) {
            throw new JqlException("Error in the JQL Query: Expecting either 'EMPTY' or 'NULL' after the operator '" + op.toUpperCase(Locale.ROOT) + "'.");
        }
        if (empty && !op.equals("=") && !op.equals("!=") && !op.contains("in") && !op.startsWith("is")) {
            throw new JqlException("The operator '" + op + "' is not supported by the '" + name.text + "' field with 'EMPTY'.");
        }
        JiraData.Kind kind = data.kind(fieldId);
        if (op.length() <= 2 && "<>".indexOf(op.charAt(0)) >= 0 && kind != JiraData.Kind.DATE && kind != JiraData.Kind.NUMBER) {
            throw new JqlException("The operator '" + op + "' is not supported by the '" + name.text + "' field.");
        }
        if (op.contains("~") && kind != JiraData.Kind.TEXT) {
            throw new JqlException("The operator '" + op + "' is not supported by the '" + name.text + "' field.");
        }
        return clause(fieldId, op, operands, kind);
    }

    private List<Operand> parseOperand(String fieldId, String fieldName) {
        Token token = next("a value");
        List<Operand> result = new ArrayList<>();
        if (token.is("empty") || token.is("null")) {
            Operand operand = new Operand();
            operand.empty = true;
            result.add(operand);
            return result;
        }
        if (token.kind.equals("W") && peek().kind.equals("(")) {
            pos++;
            List<String> args = new ArrayList<>();
            Token arg = next("')'");
            while (!arg.kind.equals(")")) {
                if (!arg.kind.equals(",")) {
                    args.add(arg.text);
                }
                arg = next("')'");
            }
            return function(token.text, args, fieldId);
        }
        if (!token.kind.equals("S") && !(token.kind.equals("W") && !RESERVED.contains(token.text.toLowerCase(Locale.ROOT)))) {
            throw unexpected("either a value, 'EMPTY', 'NULL' or a function", token);
        }
        Operand operand = new Operand();
        operand.literal = token.text;
        JiraData.Kind kind = data.kind(fieldId);
        if (kind == JiraData.Kind.DATE) {
            operand.time = parseDate(token.text, fieldName);
        } else if (kind == JiraData.Kind.NUMBER) {
            try {
                Double.parseDouble(token.text);
            } catch (NumberFormatException e) {
                throw new JqlException("The value '" + token.text + "' for field '" + fieldName + "' is invalid.");
            }
        } else {
            Set<String> domain = data.domain(fieldId);
            if (domain != null && !domain.contains(token.text.toLowerCase(Locale.ROOT))) {
                throw new JqlException("The value '" + token.text + "' does not exist for the field '" + fieldName + "'.");
            }
        }
        result.add(operand);
        return result;
    }

    private Predicate<JsonNode> clause(String fieldId, String op, List<Operand> operands, JiraData.Kind kind) {
        return issue -> {
            List<JiraData.Item> items = data.items(issue, fieldId);
            switch (op) {
                case "is":
                    return items.isEmpty();
                case "is not":
                    return !items.isEmpty();
                case "=":
                case "in":
                    return operands.stream().anyMatch(o -> matches(fieldId, items, o));
                case "!=":
                case "not in":
                    return !items.isEmpty() && operands.stream().noneMatch(o -> matches(fieldId, items, o));
                case "~":
                    return items.stream().anyMatch(i -> contains(i, operands.get(0)));
                case "!~":
                    return items.stream().noneMatch(i -> contains(i, operands.get(0)));
                default:
                    return items.stream().anyMatch(i -> {
                        int cmp = kind == JiraData.Kind.DATE
                                ? i.time.compareTo(operands.get(0).time)
                                : Double.compare(i.number, Double.parseDouble(operands.get(0).literal));
                        switch (op) {
                            case ">": return cmp > 0;
                            case ">=": return cmp >= 0;
                            case "<": return cmp < 0;
                            default: return cmp <= 0;
                        }
                    });
            }
        };
    }

    private boolean matches(String fieldId, List<JiraData.Item> items, Operand operand) {
        if (operand.empty) {
            return items.isEmpty();
        }
        if ("resolution".equals(fieldId) && "unresolved".equalsIgnoreCase(operand.literal)) {
            return items.isEmpty();
        }
        if (operand.time != null) {
            return items.stream().anyMatch(i -> operand.time.equals(i.time));
        }
        if (data.kind(fieldId) == JiraData.Kind.NUMBER) {
            return items.stream().anyMatch(i -> i.number == Double.parseDouble(operand.literal));
        }
        String value = operand.literal.toLowerCase(Locale.ROOT);
        return items.stream().anyMatch(i -> i.names.contains(value));
    }

    /**
     * Text search here is a case-insensitive substring test with every '*' removed, so 'ndow'
     * matches 'window'. Jira instead matches whole indexed words, with stemming, so a fragment
     * like that finds nothing there.
     */
    private static boolean contains(JiraData.Item item, Operand operand) {
        return item.text != null && operand.literal != null
                && item.text.toLowerCase(Locale.ROOT).contains(operand.literal.replace("*", "").toLowerCase(Locale.ROOT));
    }

    // ---------------------------------------------------------------- functions and dates

    private List<Operand> function(String name, List<String> args, String fieldId) {
        List<Operand> result = new ArrayList<>();
        String known = DATE_FUNCTIONS.stream().filter(name::equalsIgnoreCase).findFirst()
                .orElse(LIST_FUNCTIONS.stream().filter(name::equalsIgnoreCase).findFirst().orElse(null));
        if (known == null) {
            throw new JqlException("Unable to find JQL function '" + name + "(" + String.join(", ", args) + ")'.");
        }
        if (DATE_FUNCTIONS.contains(known)) {
            Operand operand = new Operand();
            operand.time = dateFunction(known, args.isEmpty() ? null : args.get(0));
            operand.literal = operand.time.toString();
            result.add(operand);
            return result;
        }
        List<String> values = new ArrayList<>();
        switch (known) {
            case "currentUser":
                if (user != null) {
                    values.add(user);
                }
                break;
            case "openSprints":
            case "closedSprints":
            case "futureSprints": {
                String state = known.equals("openSprints") ? "ACTIVE" : known.equals("closedSprints") ? "CLOSED" : "FUTURE";
                data.list("sprints").stream().filter(s -> s.get("state").asText().equals(state)).forEach(s -> values.add(s.get("id").asText()));
                break;
            }
            case "releasedVersions":
            case "unreleasedVersions": {
                boolean released = known.equals("releasedVersions");
                JsonNode project = args.isEmpty() ? null : data.find("projects", args.get(0));
                data.list("versions").stream()
                        .filter(v -> v.get("released").asBoolean() == released)
                        .filter(v -> project == null || v.get("projectId").asText().equals(project.get("id").asText()))
                        .forEach(v -> values.add(v.get("id").asText()));
                break;
            }
            default: {
                JsonNode structure = args.isEmpty() ? null : data.find("structures", args.get(0));
                if (structure == null) {
                    throw new JqlException("Structure '" + String.join(", ", args) + "' does not exist or you do not have permission to view it.");
                }
                structure.path("issueKeys").forEach(k -> values.add(k.asText()));
            }
        }
        for (String value : values) {
            Operand operand = new Operand();
            operand.literal = value;
            result.add(operand);
        }
        return result;
    }

    private static Instant dateFunction(String name, String arg) {
        // Now and the day, week, month and year boundaries are computed in UTC. Jira computes them
        // in the searching user's time zone, so near midnight the two can fall on different days.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        ZonedDateTime day = now.truncatedTo(ChronoUnit.DAYS);
        ZonedDateTime result;
        ChronoUnit unit;
        switch (name) {
            case "startOfDay": result = day; unit = ChronoUnit.DAYS; break;
            case "endOfDay": result = day.plusDays(1).minusNanos(1); unit = ChronoUnit.DAYS; break;
            case "startOfWeek": result = day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)); unit = ChronoUnit.WEEKS; break;
            case "endOfWeek": result = day.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).plusDays(1).minusNanos(1); unit = ChronoUnit.WEEKS; break;
            case "startOfMonth": result = day.withDayOfMonth(1); unit = ChronoUnit.MONTHS; break;
            case "endOfMonth": result = day.withDayOfMonth(1).plusMonths(1).minusNanos(1); unit = ChronoUnit.MONTHS; break;
            case "startOfYear": result = day.withDayOfYear(1); unit = ChronoUnit.YEARS; break;
            case "endOfYear": result = day.withDayOfYear(1).plusYears(1).minusNanos(1); unit = ChronoUnit.YEARS; break;
            default: result = now; unit = ChronoUnit.MINUTES;
        }
        if (arg != null && !arg.isBlank()) {
            String text = arg.trim();
            if (text.matches("[+-]?\\d+")) {
                result = result.plus(Long.parseLong(text.replace("+", "")), unit);
            } else {
                result = applyPeriod(result, text);
                if (result == null) {
                    throw new JqlException("Unable to find JQL function '" + name + "(" + arg + ")'.");
                }
            }
        }
        return result.toInstant();
    }

    /** A period such as "-1w", "4w 2d" or "-3d 26h" added to the time (a leading sign counts for every part); null if it is none. */
    private static ZonedDateTime applyPeriod(ZonedDateTime time, String text) {
        String body = text.trim();
        int sign = body.startsWith("-") ? -1 : 1;
        if (body.startsWith("-") || body.startsWith("+")) {
            body = body.substring(1).trim();
        }
        if (!body.matches("(\\d+[yMwdhm]\\s*)+")) {
            return null;
        }
        ZonedDateTime result = time;
        Matcher matcher = PERIOD.matcher(body);
        while (matcher.find()) {
            long amount = sign * Long.parseLong(matcher.group(1));
            switch (matcher.group(2)) {
                case "y": result = result.plusYears(amount); break;
                case "M": result = result.plusMonths(amount); break;
                case "w": result = result.plusWeeks(amount); break;
                case "d": result = result.plusDays(amount); break;
                case "h": result = result.plusHours(amount); break;
                default: result = result.plusMinutes(amount);
            }
        }
        return result;
    }

    /**
     * Date literals without a time zone are read as UTC, and a date alone means midnight UTC. Jira
     * reads them in the searching user's time zone.
     */
    private static Instant parseDate(String text, String fieldName) {
        String value = text.trim();
        try {
            if (value.matches("\\d{4}[-/]\\d{1,2}[-/]\\d{1,2}")) {
                String[] parts = value.split("[-/]");
                return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]))
                        .atStartOfDay(ZoneOffset.UTC).toInstant();
            }
            for (DateTimeFormatter format : DATE_FORMATS) {
                try {
                    return LocalDateTime.parse(value, format).toInstant(ZoneOffset.UTC);
                } catch (DateTimeParseException ignored) {
                    // the next format may read it
                }
            }
        } catch (RuntimeException ignored) {
            // reported below
        }
        ZonedDateTime relative = applyPeriod(ZonedDateTime.now(ZoneOffset.UTC), value);
        if (relative == null) {
            throw new JqlException("Date value '" + text + "' for field '" + fieldName + "' is invalid. Valid formats include: "
                    + "'yyyy/MM/dd HH:mm', 'yyyy-MM-dd HH:mm', 'yyyy/MM/dd', 'yyyy-MM-dd', or a period format e.g. '-5d', '4w 2d'.");
        }
        return relative.toInstant();
    }

    // ---------------------------------------------------------------- order by

    private void parseOrderBy() {
        Token orderToken = next("'ORDER BY'");
        if (!orderToken.is("order")) {
            throw unexpected("either 'OR' or 'AND'", orderToken);
        }
        Token byToken = next("'BY'");
        if (!byToken.is("by")) {
            throw unexpected("'BY'", byToken);
        }
        while (true) {
            Token name = next("a field name");
            String fieldId = data.resolveClause(name.text);
            if (fieldId == null) {
                throw new JqlException("Not able to sort using field '" + name.text + "'.");
            }
            boolean descending = false;
            if (peek().is("asc") || peek().is("desc")) {
                descending = next("ASC or DESC").is("desc");
            }
            Comparator<JsonNode> comparator = sortBy(fieldId, descending);
            order = order == null ? comparator : order.thenComparing(comparator);
            if (atEnd()) {
                return;
            }
            Token separator = next("','");
            if (!separator.kind.equals(",")) {
                throw unexpected("',' or the end of the query", separator);
            }
        }
    }

    /** Orders by the first value of the field; issues without one come last. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Comparator<JsonNode> sortBy(String fieldId, boolean descending) {
        Comparator<Comparable> values = descending ? Comparator.<Comparable>reverseOrder() : Comparator.<Comparable>naturalOrder();
        return Comparator.comparing(issue -> {
            List<JiraData.Item> items = data.items(issue, fieldId);
            return items.isEmpty() ? null : (Comparable) items.get(0).sort;
        }, Comparator.nullsLast(values));
    }
}
