/*
 * Date format choices, ordered day, month or year first, in short, long, or numeric style with a
 * slash, dash or dot.
 */
package com.obvoto.atlassian.confluence.common.model;

public enum DateFormat {
    DAY_FIRST_SHORT,
    DAY_FIRST_LONG,
    DAY_FIRST_NUMERIC_SLASH,
    DAY_FIRST_NUMERIC_DASH,
    MONTH_FIRST_SHORT,
    MONTH_FIRST_NUMERIC_SLASH,
    MONTH_FIRST_NUMERIC_DASH,
    DAY_FIRST_NUMERIC_DOT,
    MONTH_FIRST_NUMERIC_DOT,
    YEAR_FIRST_NUMERIC_DASH
}
