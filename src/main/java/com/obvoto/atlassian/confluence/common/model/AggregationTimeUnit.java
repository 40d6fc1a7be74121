/*
 * Aggregation units from hours up to years, with no quarter unit.
 */
package com.obvoto.atlassian.confluence.common.model;

public enum AggregationTimeUnit {
    HOURS,DAYS,WEEKS,MONTHS,YEARS;
}
