/*
 * Builds and reads multi-level cascading select values as ordered maps keyed lv0, lv1 and so on,
 * each holding a label and an id. Values come from JSON or from a list of option maps. getTopLevel
 * and mlcsToDisplayName then read the levels back in key order.
 */
package com.obvoto.atlassian.confluence.common.utils.multilevelcascadingselect;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiLevelCascadingSelectUtils {
  private MultiLevelCascadingSelectUtils() {
  }

  public static String getLevelKey(int level) {
    return "lv" + level;
  }

  public static Map<String, LabelValue> parseMLCSValue(String value) {
    Type resultType =
        new TypeToken<Map<String, LabelValue>>() {
        }.getType();
    // Gson returns null for a null or empty JSON string.
    return new Gson().fromJson(value, resultType);
  }

  public static Map<String, LabelValue> parseMLCSValue(List<Map<String, Object>> field) {
    Map<String, LabelValue> mlcsFieldValue = new LinkedHashMap<>();
    int level = 0;
    for (Map<String, Object> fieldValue : field) {
      // Levels follow list order, so the first option becomes lv0 and the next lv1. Each option's
      // value becomes the label and its id becomes the id.
      mlcsFieldValue.put(getLevelKey(level++), new LabelValue((String) fieldValue.get("value"), (String) fieldValue.get("id")));
    }

    return mlcsFieldValue;
  }

  public static Map<String, LabelValue> getTopLevel(Map<String, LabelValue> fullMlcsObject) {
    Map<String, LabelValue> result = new LinkedHashMap<>();
    String topLevelKey = getLevelKey(0);
    // A missing lv0 is still stored, mapped to null.
    result.put(topLevelKey, fullMlcsObject.get(topLevelKey));
    return result;
  }

  public static String mlcsToDisplayName(Map<String, LabelValue> mlcsObject) {
    Set<String> keys = mlcsObject.keySet();
    int level = 0;
    StringBuilder displayName = new StringBuilder();
    // Walks levels from lv0 up to the first gap, so {lv0: A, lv1: B, lv3: D} gives "A - B", and a
    // map without lv0 gives "".
    while (keys.contains(getLevelKey(level))) {
      if (level > 0) {
        displayName.append(" - ");
      }
      displayName.append(mlcsObject.get(getLevelKey(level)).getLabel());
      level++;
    }
    return displayName.toString();
  }
}
