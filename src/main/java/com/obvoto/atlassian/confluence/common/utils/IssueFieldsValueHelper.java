/*
 * Reads field values out of Jira issues and normalizes sprint values. getFieldValue looks the
 * field up in "fields", falls back to the newest entry in "versionedRepresentations", then can
 * narrow a map value to its status or project category. transformSprintStringToMap turns each
 * sprint string into an attribute map: it cuts out the bracketed part and splits it at commas that
 * begin a new key. All members are static and stateless.
 */
package com.obvoto.atlassian.confluence.common.utils;

import com.obvoto.atlassian.confluence.common.client.jira.model.Issue;
import com.obvoto.atlassian.confluence.common.model.FieldSchema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IssueFieldsValueHelper {

  /**
   * The custom type that isSprintField compares with FieldSchema.getCustom.
   */
  private static final String SPRINT_CUSTOM_TYPE = "com.pyxis.greenhopper.jira:gh-sprint";

  /**
   * The attribute list of a Server sprint string, e.g.
   * "com.atlassian.greenhopper.service.sprint.Sprint@1f[id=1,rapidViewId=2,state=ACTIVE,name=S 1,...]".
   */
  private static final Pattern SPRINT_ATTRIBUTES_PATTERN = Pattern.compile("^[^\\[]*\\[(.*)\\]$", Pattern.DOTALL);

  /**
   * Attributes are split at commas that start a new "key=", so commas inside a name survive.
   */
  private static final Pattern SPRINT_ATTRIBUTE_SEPARATOR = Pattern.compile(",(?=\\w+=)");

  private static final String SPRINT_NULL_VALUE = "<null>";

  private IssueFieldsValueHelper() {
  }

  /**
   * Value of the field fieldId as Jira returned it, read from "fields" or, for issues fetched with
   * versioned representations, from the latest version in "versionedRepresentations". chartById
   * picks a part of it: "statusCategory" gives the status's category and "category" the
   * project's category; any other chartById (the field id itself, "parent" for "parentLevelN", ""
   * for SLA fields) gives the field as it is. Null when the issue has no such value.
   */
  @SuppressWarnings("unchecked")
  public static Object getFieldValue(Issue issue, String fieldId, String chartById) {
    Object value = getRawFieldValue(issue, fieldId);
    if ("statusCategory".equals(chartById)) {
      // A non-map value, such as a plain string or null, has no sub-object to pick, so the result
      // is null rather than the value itself.
      return value instanceof Map ? ((Map<String, Object>) value).get("statusCategory") : null;
    }
    if ("category".equals(chartById)) {
      return value instanceof Map ? ((Map<String, Object>) value).get("projectCategory") : null;
    }
    return value;
  }

  public static boolean isSprintField(FieldSchema schema) {
    return schema != null && SPRINT_CUSTOM_TYPE.equals(schema.getCustom());
  }

  /**
   * Turns Server sprint strings into maps with the attributes as keys, as Jira Cloud returns
   * them: "state" in lower case ("active", "future", "closed") and "<null>" as null, e.g.
   * "...Sprint@1f[id=1,state=ACTIVE,name=S 1,completeDate=<null>]" gives {id=1, state=active,
   * name=S 1, completeDate=null}. Entries that already are maps (the newer representation) are
   * kept as they are.
   */
  @SuppressWarnings("unchecked")
  public static List<Map<String, Object>> transformSprintStringToMap(List<String> sprints) {
    List<Map<String, Object>> result = new ArrayList<>();
    // The parameter is List<String> in type only; at runtime entries may be maps, so the list is
    // viewed as List<Object> to test each entry's class. Null entries are skipped.
    for (Object sprint : (List<Object>) (List<?>) sprints) {
      if (sprint instanceof Map) {
        result.add((Map<String, Object>) sprint);
      } else if (sprint != null) {
        result.add(parseSprint(sprint.toString()));
      }
    }
    return result;
  }

  private static Map<String, Object> parseSprint(String sprint) {
    Map<String, Object> attributes = new HashMap<>();
    Matcher matcher = SPRINT_ATTRIBUTES_PATTERN.matcher(sprint);
    // A string without the bracket shape gives an empty map, not null.
    if (!matcher.matches()) {
      return attributes;
    }
    // For example, "id=3,name=Alpha,Beta,goal=x" splits into "id=3", "name=Alpha,Beta" and
    // "goal=x", because ",Beta" is not followed by "=".
    for (String attribute : SPRINT_ATTRIBUTE_SEPARATOR.split(matcher.group(1))) {
      int separator = attribute.indexOf('=');
      // Only the first "=" separates key from value, so a value may itself contain "=". A piece
      // with no key, either without "=" or with a leading "=", is dropped.
      if (separator > 0) {
        String key = attribute.substring(0, separator);
        String value = attribute.substring(separator + 1);
        // Only "state" is lower-cased. Every value stays a string, so id comes back as "3", not a
        // number.
        if (SPRINT_NULL_VALUE.equals(value)) {
          value = null;
        } else if ("state".equals(key)) {
          value = value.toLowerCase(Locale.ROOT);
        }
        attributes.put(key, value);
      }
    }
    return attributes;
  }

  private static Object getRawFieldValue(Issue issue, String fieldId) {
    Map<String, Object> fields = issue.getFields();
    Object value = fields == null ? null : fields.get(fieldId);
    // An explicit null in "fields" also triggers the fallback, not only a missing key. For
    // example, versions {1=a, 2=b} give b.
    if (value == null && issue.getVersionedRepresentations() != null) {
      Map<Integer, Object> versions = issue.getVersionedRepresentations().get(fieldId);
      if (versions != null && !versions.isEmpty()) {
        // Versions are keyed 1, 2, ...; the highest is the current representation.
        value = versions.get(Collections.max(versions.keySet()));
      }
    }
    return value;
  }
}
