/*
 * Date range choices: rolling past windows, current and previous calendar periods, explicit or
 * dynamic ranges, and all dates.
 */
package com.obvoto.atlassian.confluence.common.model;

public enum DateRangeType {
    PAST_24_HOURS,
    PAST_3_DAYS,
    PAST_7_DAYS,
    PAST_30_DAYS,
    PAST_90_DAYS,
    THIS_WEEK,
    THIS_MONTH,
    THIS_QUARTER,
    THIS_YEAR,
    LAST_WEEK,
    LAST_MONTH,
    LAST_QUARTER,
    LAST_YEAR,
    BETWEEN_DATES,
    DYNAMIC_RANGE,
    ALL_DATES
}
