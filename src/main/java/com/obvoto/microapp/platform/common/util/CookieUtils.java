/*
 * Looks up a named cookie in a servlet request by scanning the request's cookie array in order, so
 * when a name appears twice the earliest cookie wins.
 */
package com.obvoto.microapp.platform.common.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public final class CookieUtils {

  private CookieUtils() {
    // Prevent instantiation
  }

  /**
   * Value of the first cookie with the given name, or null when the request has no such cookie
   * (or no cookies at all).
   */
  public static String getCookieValue(HttpServletRequest request, String name) {
    Cookie[] cookies = request.getCookies();
    if (cookies == null) {
      return null;
    }
    for (Cookie cookie : cookies) {
      if (name.equals(cookie.getName())) {
        return cookie.getValue();
      }
    }
    return null;
  }
}
