/*
 * String helpers that put a backslash before quotes or before backslashes, and that prefix a label
 * onto a value that is not blank.
 */
package com.obvoto.atlassian.confluence.common.utils;

public class StringUtils {

  private StringUtils() {
  }

  public static String escapeQuotes(String str) {
    return str.replace("\"", "\\\"");
  }

  public static String escapeBackSlash(String str) {
    return str.replace("\\", "\\\\");
  }

  public static String labeledOrEmpty(String value, String label) {
    // For example, ("5", "Count: ") gives "Count: 5", while null or "  " gives "".
    return org.apache.commons.lang3.StringUtils.isBlank(value) ? "" : label + value;
  }
}
