/*
 * Holds shared header names, query parameter names, request-path regular expressions and numeric
 * limits in a final class whose private constructor blocks instantiation and subclassing.
 */
package com.obvoto.microapp.platform.common.util;

public final class Constants {
  // OSS Custom Headers
  public static final String HEADER_OSS_AUTH_TOKEN = "X-OSS-AUTH-TOKEN";
  public static final String HEADER_OSS_REQUEST_ID = "X-OSS-REQUEST-ID";
  public static final String HEADER_OSS_SESSION_ID = "X-OSS-SESSION-ID";
  public static final String HEADER_OSS_WINDOW_ID = "X-OSS-WINDOW-ID";
  public static final String HEADER_OSS_REGION = "X-OSS-REGION";
  public static final String HEADER_CLOUDFRONT_COUNTRY = "CloudFront-Viewer-Country";

  // OSS Query Parameters
  public static final String QUERY_ATLASSIAN_JWT = "jwt";
  public static final String QUERY_OSS_JWT = "ossJwt";
  public static final String QUERY_OSS_REQUEST_TOKEN = "ossRequestToken";

  // Regular Expressions
  public static final String LIFECYCLE_RESOURCE_REGEX = "^/rest/oss/1\\.0/atlassian/connect/lifecycle/(installed|enabled|uninstalled|disabled)$";
  public static final String ENABLED_LIFECYCLE_RESOURCE_REGEX = "^/rest/oss/1\\.0/atlassian/connect/lifecycle/enabled$";
  public static final String ATLASSIAN_CONNECT_MIGRATION_HOOK_RESOURCE_REGEX = "^/rest/oss/1\\.0/atlassian/connect/migration/.*$";
  public static final String ATLASSIAN_FORGE_MIGRATION_HOOK_RESOURCE_REGEX = "^/rest/oss/1\\.0/atlassian/forge/migration/.*$";
  /**
   * Group 1 captures the segment after /rest/, so /rest/charts/1.0/webhook/a yields "charts";
   * [^/]* also accepts an empty segment.
   */
  public static final String WEBHOOK_RESOURCE_REGEX = "^/rest/([^/]*)/1\\.0/webhook/.*$";
  public static final String MIGRATION_LISTENER_RESOURCE_REGEX = "^/rest/([^/]*)/1\\.0/migration/listener$";
  public static final String EXPORT_MACRO_RESOURCE_REGEX = "^/rest/([^/]*)/1\\.0/macro/custom-charts/export/pdf$";
  public static final String ATLASSIAN_CONNECT_DESCRIPTOR_RESOURCE_PATH = "/rest/oss/1.0/atlassian/connect/descriptor";
  public static final String MICROAPP_PLATFORM_SYSTEM_RESOURCE_REGEX = "^/rest/([^/]*)/1\\.0/system/.*$";
  /**
   * Not anchored, so Matcher.find hits any segment ending in .html, while matches() needs the
   * whole path to be one such segment, like /index.html.
   */
  public static final String MICROAPP_PLATFORM_HTML_REGEX = "/[^/]*\\.html";
  /**
   * Unlike the other patterns, the dots in 1.0 match any character, and the leading .* lets any
   * prefix come before /rest.
   */
  public static final String MICROAPP_PLATFORM_SERVER_HTML_REGEX = "^.*/rest/custom-charts/1.0/app.*$";
  public static final String MICROAPP_PLATFORM_AUTH_TOKEN_RESOURCE_REGEX = "^/rest/([^/]*)/1\\.0/auth/.*$";
  public static final String PUBLIC_SHARED_DASHBOARD_RESOURCE_PATH = "/public-dashboard";
  /**
   * Group 1 captures the single segment after /public-dashboard/, e.g. "abc" from
   * /public-dashboard/abc; deeper paths do not match.
   */
  public static final String PUBLIC_SHARED_DASHBOARD_RESOURCE_PATH_REGEX = "^/public-dashboard/([^/]*)$";
  public static final String PSD_CONTEXT_TOKEN_RESOURCE_REGEX = "^/rest/public-shared-dashboard/1\\.0/context/token$";

  // OSS Constants
  public static final int QOS_MAX_PRIORITY = 4;
  public static final String SESSION_ID_COOKIE_NAME = "_custom_charts_sid";
  public static final int MAX_ISSUE_IDS = 5000;

  private Constants() {
    // Prevent instantiation
  }
}
