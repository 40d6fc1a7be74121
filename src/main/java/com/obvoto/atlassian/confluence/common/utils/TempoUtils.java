/*
 * Decides whether a chart series uses a Tempo account attribute by matching chart-by ids against a
 * fixed set of five keys.
 */
package com.obvoto.atlassian.confluence.common.utils;

import java.util.Collection;

public class TempoUtils {

  private TempoUtils() {
  }

  public static boolean isTempoAccountSeries(Collection<String> seriesChartByIds) {
    return seriesChartByIds.stream().anyMatch(TempoUtils::isTempoAccountRelatedField);
  }

  public static boolean isTempoAccountRelatedField(String chartById) {
    // A switch on a null String throws NullPointerException, and any unknown id returns false.
    switch (chartById)  {
      case "custom-charts-tempo-account-status":
      case "custom-charts-tempo-account-category-name":
      case "custom-charts-tempo-account-category-type":
      case "custom-charts-tempo-account-lead":
      case "custom-charts-tempo-account-customer-name":
        return true;
      default:
        return false;
    }
  }
}
