/*
 * Resolves relative JQL-style date expressions against a reference time.
 * dynamicRangeToZoneDateTime splits the range on whitespace and applies the tokens left to right,
 * each to the previous result. Unit tokens such as 2d go to applyAmount. Function tokens such as
 * startOfMonth(-1) go to applyDateFunction, which snaps to a boundary and then applies its own
 * offset, either through applyAmount or with a unit implied by the function. Results keep the
 * input's zone.
 */
package com.obvoto.atlassian.confluence.common.service.v2.impl;

import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class JqlDateCalculationUtils {

    /**
     * An unsigned count followed by one unit letter; case matters, so M is months and m is
     * minutes. "90m" matches, but "-90m" and "1.5h" do not.
     */
    private static final Pattern DYNAMIC_RANGE_TOKEN_PATTERN = Pattern.compile("^(\\d+)([yMwdhm])$");

    /**
     * A name followed by parentheses that are empty or hold an optionally quoted, optionally
     * signed count with an optional unit, e.g. now(), endOfMonth("-1M"), startOfWeek(2).
     */
    private static final Pattern DATE_FUNCTION_PATTERN = Pattern.compile("^(\\w+)\\((\"?[+-]?\\d+[yMwdhm]?\"?)?\\)$");

    private JqlDateCalculationUtils() {

    }

    public static ZonedDateTime dynamicRangeToZoneDateTime(ZonedDateTime zonedDateTime, String range) {
        if (StringUtils.isBlank(range)) {
            return null;
        }

        ZonedDateTime result = zonedDateTime;
        range = range.trim();
        // One leading sign applies to every unit token, so "-1w 2d" moves back one week and two
        // days. Function tokens ignore it and use the sign of their own parameter.
        int sign = range.startsWith("-") ? -1 : 1;

        if (range.startsWith("-") || range.startsWith("+")) {
            range = range.substring(1).trim();
        }

        String[] tokens = range.split("\\s+");

        // Order matters: on an afternoon, "startOfDay() 2h" gives 02:00 that day, while "2h
        // startOfDay()" gives midnight of the day two hours later. Tokens matching neither pattern
        // are skipped silently, but an unknown function name throws IllegalArgumentException, and
        // a count too large for a long fails in Long.parseLong.
        for (String token : tokens) {
            Matcher functionMatcher = DATE_FUNCTION_PATTERN.matcher(token);
            if (functionMatcher.matches()) {
                result = applyDateFunction(result, functionMatcher.group(1), functionMatcher.group(2));
            } else {
                Matcher matcher = DYNAMIC_RANGE_TOKEN_PATTERN.matcher(token);
                if (matcher.matches()) {
                    String value = matcher.group(1);
                    String type = matcher.group(2);
                    result = applyAmount(result, type, sign, Long.parseLong(value));
                }
            }
        }

        return result;
    }

    private static ZonedDateTime applyAmount(ZonedDateTime zonedDateTime, String type, int sign, long value) {
        long signedValue = sign * value;
        switch (type) {
            case "y":
                return zonedDateTime.plusYears(signedValue);
            case "M":
                return zonedDateTime.plusMonths(signedValue);
            case "w":
                return zonedDateTime.plusWeeks(signedValue);
            case "d":
                return zonedDateTime.plusDays(signedValue);
            case "h":
                return zonedDateTime.plusHours(signedValue);
            case "m":
                return zonedDateTime.plusMinutes(signedValue);
            default:
                return zonedDateTime;
        }
    }

    private static ZonedDateTime applyDateFunction(ZonedDateTime zonedDateTime, String functionName, String parameter) {
        ZonedDateTime result;

        switch (functionName) {
            case "now":
                result = zonedDateTime;
                break;
            case "startOfDay":
                result = zonedDateTime.toLocalDate().atStartOfDay(zonedDateTime.getZone());
                break;
            case "endOfDay":
                result = zonedDateTime.toLocalDate().atTime(LocalTime.MAX).atZone(zonedDateTime.getZone());
                break;
            case "startOfWeek":
                // Weeks start on Monday: truncate to midnight, then move to the same or previous
                // Monday.
                result = zonedDateTime.toLocalDate().atStartOfDay(zonedDateTime.getZone()).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
                break;
            case "endOfWeek":
                // End boundaries set the time to LocalTime.MAX, the last nanosecond of the day; a
                // Sunday stays on the same day.
                result = zonedDateTime.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).with(LocalTime.MAX);
                break;
            case "startOfMonth":
                result = zonedDateTime.toLocalDate().atStartOfDay(zonedDateTime.getZone()).with(TemporalAdjusters.firstDayOfMonth());
                break;
            case "endOfMonth":
                result = zonedDateTime.with(TemporalAdjusters.lastDayOfMonth()).with(LocalTime.MAX);
                break;
            case "startOfYear":
                result = zonedDateTime.toLocalDate().atStartOfDay(zonedDateTime.getZone()).with(TemporalAdjusters.firstDayOfYear());
                break;
            case "endOfYear":
                result = zonedDateTime.with(TemporalAdjusters.lastDayOfYear()).with(LocalTime.MAX);
                break;
            default:
                throw new IllegalArgumentException("Unknown date function: " + functionName);
        }

        // parameter is null when the parentheses are empty, so only the boundary applies.
        if (parameter != null) {
            parameter = parameter.replace("\"", "");
            int sign = parameter.startsWith("-") ? -1 : 1;
            if (parameter.startsWith("-") || parameter.startsWith("+")) {
                parameter = parameter.substring(1);
            }

            Matcher matcher = DYNAMIC_RANGE_TOKEN_PATTERN.matcher(parameter);
            if (matcher.matches()) {
                String value = matcher.group(1);
                String type = matcher.group(2);
                result = applyAmount(result, type, sign, Long.parseLong(value));
                // plusMonths clamps the day to the target month's length, so the end of a 30-day
                // month plus 1M lands on day 30 of a 31-day month. Snapping again restores the
                // true month end.
                if ("endOfMonth".equals(functionName) && "M".equals(type)) {
                    result = result.with(TemporalAdjusters.lastDayOfMonth());
                }
            } else {
                // only for numeric values without units
                long value = Long.parseLong(parameter);
                // A bare number takes its unit from the function, e.g. startOfWeek(1) gives next
                // Monday at midnight. now with a bare number throws.
                switch (functionName) {
                    case "startOfMonth":
                        result = result.plusMonths(sign * value);
                        break;
                    case "endOfMonth":
                        result = result.plusMonths(sign * value).with(TemporalAdjusters.lastDayOfMonth());
                        break;
                    case "startOfYear":
                    case "endOfYear":
                        result = result.plusYears(sign * value);
                        break;
                    case "startOfWeek":
                    case "endOfWeek":
                        result = result.plusWeeks(sign * value);
                        break;
                    case "startOfDay":
                    case "endOfDay":
                        result = result.plusDays(sign * value);
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported function for simple numeric parameter: " + functionName);
                }
            }
        }

        return result;
    }
}
