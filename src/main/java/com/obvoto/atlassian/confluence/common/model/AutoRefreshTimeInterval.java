/*
 * Units for an auto-refresh interval: minutes, hours or days.
 */
package com.obvoto.atlassian.confluence.common.model;

public enum AutoRefreshTimeInterval {
    MINUTES,HOURS,DAYS
}
