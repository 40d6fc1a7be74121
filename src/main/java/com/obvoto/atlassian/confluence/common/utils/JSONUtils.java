/*
 * Builds a Gson JsonArray by adding each string in turn; a null collection fails with
 * NullPointerException at forEach.
 */
package com.obvoto.atlassian.confluence.common.utils;

import com.google.gson.JsonArray;

import java.util.Collection;

public class JSONUtils {

  private JSONUtils() {
  }

  /**
   * Gson array of the strings, in iteration order.
   */
  public static JsonArray toJsonArray(Collection<String> values) {
    JsonArray array = new JsonArray();
    values.forEach(array::add);
    return array;
  }
}
