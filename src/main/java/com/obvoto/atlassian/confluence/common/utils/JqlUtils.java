/*
 * Builds JQL strings. limitJqlToSelectedIssueIds strips a query's ORDER BY and ANDs it with an id
 * list, and getClauseUsingDateFunctions writes one bound of a date range. Both are static and keep
 * no state.
 */
package com.obvoto.atlassian.confluence.common.utils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class JqlUtils {

  /**
   * Same split as ParamsHelper's: the search part, then an optional trailing ORDER BY.
   */
  private static final Pattern JQL_PATTERN = Pattern.compile("^(.*?)\\s*(order\\s*by.*)?$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  private JqlUtils() {
  }

  /**
   * JQL matching only those of the given issues that the query matches:
   * "(query) AND (id IN (1,2,3))". The query's ORDER BY is dropped, as only membership counts. A
   * blank query gives the id clause alone.
   */
  public static String limitJqlToSelectedIssueIds(String jql, List<Long> issueIds) {
    // For example, ids [1, 2] with "project = A order by key" give "(project = A) AND (id IN
    // (1,2))". A null id list fails here with NullPointerException.
    String idsClause = issueIds.stream().map(String::valueOf).collect(Collectors.joining(",", "id IN (", ")"));
    String searchPart = jql == null ? "" : jql.trim();
    Matcher matcher = JQL_PATTERN.matcher(searchPart);
    if (matcher.matches()) {
      searchPart = matcher.group(1);
    }
    return org.apache.commons.lang3.StringUtils.isBlank(searchPart)
      ? idsClause
      : String.format("(%s) AND (%s)", searchPart, idsClause);
  }

  /**
   * Bound of a dynamic date range left to Jira's own date functions: "created >= -1w" (FROM) or
   * "created <= endOfMonth(-1)" (TO). Relative periods with several parts are quoted, as JQL needs
   * ("-1w 2d" becomes "\"-1w 2d\""); functions and single periods are passed as written. A blank
   * expression gives null, so the caller leaves that bound out.
   */
  public static String getClauseUsingDateFunctions(String clauseItem, String expression, JqlDateCondition condition) {
    if (org.apache.commons.lang3.StringUtils.isBlank(expression)) {
      return null;
    }
    String value = expression.trim();
    // A value containing "(" counts as a function call and is never quoted, even with spaces
    // inside it.
    if (!value.contains("(") && value.matches(".*\\s.*")) {
      value = "\"" + value + "\"";
    }
    return clauseItem + (condition == JqlDateCondition.FROM ? " >= " : " <= ") + value;
  }
}
