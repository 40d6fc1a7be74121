/*
 * Date grouping units from hours to years, including quarters.
 */
package com.obvoto.atlassian.confluence.common.model;

public enum DateGroupingType {
    HOURS,DAYS,WEEKS,MONTHS,QUARTERS,YEARS
}
