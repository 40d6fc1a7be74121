/*
 * Reads an Xray test-run status from a Jira field's raw nested maps, and recognises the Xray
 * test-run status custom field by its schema's custom type.
 */
package com.obvoto.atlassian.confluence.common.utils;

import com.obvoto.atlassian.confluence.common.model.ChartByField;

import java.util.List;
import java.util.Map;

public class XRayUtils {
  private XRayUtils() {}

  public static String getTestRunStatus(Map<String, Object> field, boolean useLatestFinal) {
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> statuses = (List<Map<String, Object>>) field.get("statuses");
    if (statuses != null) {
      for (Map<String, Object> status : statuses) {
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> statusResults = (List<Map<String, Object>>) status.get("statusResults");
        if (statusResults != null) {
          for (Map<String, Object> statusResult : statusResults) {
            Object result = statusResult.get(useLatestFinal ? "latestFinal" : "latest");
            if (result != null) {
              return String.valueOf(result);
            }
          }
        }
      }
    }

    return "todo";
  }

  public static boolean isXrayTestRunStatusField(ChartByField field) {
    // A field with no schema never matches.
    return field.getSchema() != null
      && "com.xpandit.plugins.xray:test-run-status-custom-field".equals(field.getSchema().getCustom());
  }
}
