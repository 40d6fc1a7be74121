/*
 * Checks hex colour strings against one precompiled pattern, which all callers share because
 * Pattern is thread-safe.
 */
package com.obvoto.atlassian.confluence.common.utils;

import java.util.regex.Pattern;

public class ColorUtils {

  /**
   * "#" followed by three or six hex digits, in either case, e.g. "#fff" or "#1A2B3C".
   */
  private static final Pattern HEX_COLOR_PATTERN = Pattern.compile("^#([0-9a-fA-F]{3}|[0-9a-fA-F]{6})$");

  private ColorUtils() {
  }

  /**
   * False for null, for a value without the leading "#" and for any other length or character.
   */
  public static boolean isValidHexColor(String color) {
    // The null check comes first because Pattern.matcher throws NullPointerException on null.
    return color != null && HEX_COLOR_PATTERN.matcher(color).matches();
  }
}
