/*
 * Splits URLs into a base and a query string, and converts queries between a string and a map of
 * names to value arrays. Parsing keeps one value per name, while formatting repeats the name for
 * each value.
 */
package com.obvoto.atlassian.confluence.common.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class UriUtils {
  private UriUtils() {
  }

  public static Map<String, String[]> createQueryParams(String url) {
    if (url == null) {
      return new HashMap<>();
    }
    String urlParameters = getQueryParamsPartFromUrl(url);
    Map<String, String[]> queryParams = new HashMap<>();
    if (org.apache.commons.lang3.StringUtils.isNotEmpty(urlParameters)) {
      // Splitting is on & and then on =, with no URL decoding. "a=1&b&a=2" gives a=["2"] and
      // b=[""], so a repeated name keeps its last value. "t=x=y" keeps only "x".
      Arrays.stream(urlParameters.split("&"))
        .forEach(param -> {
          String[] pair = param.split("=");
          queryParams.put(pair[0], new String[] {pair.length > 1 ? pair[1] : ""});
        });
    }
    return queryParams;
  }

  public static String queryParametersToString(Map<String, String[]> queryParams) {
    if (queryParams == null) {
      return "";
    }
    // Each value becomes its own pair, so {a: ["1","2"]} gives "a=1&a=2", and an empty array still
    // emits "a=". Entries follow the map's iteration order.
    return queryParams.entrySet().stream()
      .map(entry -> entry.getKey() + "=" + Arrays.stream(entry.getValue())
        .collect(Collectors.joining("&" + entry.getKey() + "=")))
      .collect(Collectors.joining("&"));
  }

  public static String getUrlWithoutQueryParams(String url) {
    if (url == null) {
      return "";
    }
    // The commons-lang split drops empty tokens, so "?x=1" returns the whole URL, and "a?b?c"
    // returns "a".
    String[] pair = org.apache.commons.lang3.StringUtils.split(url, "?");
    return pair.length > 1 ? pair[0] : url;
  }

  private static String getQueryParamsPartFromUrl(String url) {
    String[] pair = org.apache.commons.lang3.StringUtils.split(url, "?");
    // Only the text between the first and second ? is returned. With no ? the result is null,
    // which createQueryParams treats as no parameters.
    return pair.length > 1 ? pair[1] : null;
  }
}
