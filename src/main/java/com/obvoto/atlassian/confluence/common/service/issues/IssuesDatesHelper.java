/*
 * Turns dates into chart bucket options, parses the date strings the issues data carries, and
 * resolves time zones. getDateFieldOption takes a ZonedDateTime, LocalDate or LocalDateTime and
 * funnels it into the LocalDateTime overload, which picks a machine value and a display name from
 * the segment grouping. getZoneId prefers a named zone and falls back to a minute offset; its
 * two-argument form always returns a zone by using the widest offsets when nothing is known.
 */
package com.obvoto.atlassian.confluence.common.service.issues;

import com.obvoto.atlassian.confluence.common.model.FieldOption;
import com.obvoto.atlassian.confluence.common.model.SegmentMeta;
import com.obvoto.atlassian.confluence.common.model.v2.ZoneInfo;
import lombok.experimental.UtilityClass;

import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;

@UtilityClass
public class IssuesDatesHelper {
    /**
     * X accepts a compact offset such as Z, +01 or +0130, and the pattern requires exactly three
     * millisecond digits.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX");
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");


    public static FieldOption getDateFieldOption(ZonedDateTime dateTime, SegmentMeta dateMeta) {
        // Converting to local time keeps the wall-clock fields and drops the zone, so buckets
        // follow the date's own zone rather than any other zone.
        return getDateFieldOption(dateTime.toLocalDateTime(), dateMeta);
    }

    public static FieldOption getDateFieldOption(LocalDate date, SegmentMeta dateMeta) {
        return getDateFieldOption(date.atStartOfDay(), dateMeta);
    }

    /**
     * A null segmentMeta, or a grouping that no case matches, leaves both value and display name
     * null in the returned option.
     */
    public static FieldOption getDateFieldOption(LocalDateTime dateTime, SegmentMeta segmentMeta) {
        String value = null;
        String name = null;
        if (segmentMeta != null) {
            switch (segmentMeta.getGrouping()) {
                case HOURS:
                    value = dateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:00"));
                    name = dateTime.format(DateTimeFormatter.ofPattern("HH:00 d MMM yyyy"));
                    break;
                case DAYS:
                    value = dateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    name = dateTime.format(DateTimeFormatter.ofPattern("d MMM yyyy"));
                    break;
                case MONTHS:
                    value = dateTime.format(DateTimeFormatter.ofPattern("yyyy-MM"));
                    name = dateTime.format(DateTimeFormatter.ofPattern("MMM yyyy"));
                    break;
                case YEARS:
                    value = dateTime.format(DateTimeFormatter.ofPattern("yyyy"));
                    name = value;
                    break;
                case WEEKS:
                    Integer weekStartDay = segmentMeta.getWeekStartDay();
                    if (weekStartDay == null) {
                        // A missing week start is treated as 1, which maps to Monday below.
                        weekStartDay = 1;
                    }
                    // Shifts the incoming number onto DayOfWeek's 1–7 range: 1 gives (7 % 7) + 1 =
                    // 1 (Monday), 0 gives 7 (Sunday), 6 gives 6 (Saturday). A result of 0, for
                    // example from -7, makes DayOfWeek.of throw.
                    int dayOfWeek = (weekStartDay + 6) % 7 + 1;
                    WeekFields weekFields = WeekFields.of(DayOfWeek.of(dayOfWeek), 1);
                    // Moves back to day 1 of the week under these week fields, so with a Monday
                    // start a Wednesday becomes the Monday two days earlier. The bucket value is
                    // that start date.
                    LocalDateTime weekStart = dateTime.with(weekFields.dayOfWeek(), 1L);
                    value = weekStart.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    name = weekStart.format(DateTimeFormatter.ofPattern("'Week -' d MMM yyyy"));
                    break;
                case QUARTERS:
                    // QQQ prints Q1 to Q4, giving values of the form yyyy-Q3.
                    value = dateTime.format(DateTimeFormatter.ofPattern("yyyy-QQQ"));
                    name = dateTime.format(DateTimeFormatter.ofPattern("QQQ yyyy"));
                    break;
                default:
                    break;
            }
        }
        FieldOption result = new FieldOption();
        result.setValue(value);
        result.setDisplayName(name);
        return result;
    }

    public static ZonedDateTime parseDateTime(String dateTime) {
        return ZonedDateTime.parse(dateTime, DATE_TIME_FORMATTER);
    }

    public static LocalDate parseDate(String date) {
        return LocalDate.parse(date, DATE_FORMATTER);
    }

    public static LocalDateTime parseCalculatedDate(String date) {
        // Every space becomes T, so a value like yyyy-MM-dd HH:mm:ss matches the ISO local
        // date-time format LocalDateTime.parse expects.
        return LocalDateTime.parse(date.replace(" ", "T"));
    }

    public static ZoneId getZoneId(ZoneInfo zoneInfo) {
        ZoneId zoneId = null;
        Integer offset = null;
        if (zoneInfo != null) {
            offset = zoneInfo.getOffset();
            // An unknown or malformed zone name throws DateTimeException. That exception is
            // swallowed so the offset fallback can still apply.
            try {
                if (zoneInfo.getTimeZone() != null) {
                    zoneId = ZoneId.of(zoneInfo.getTimeZone());
                }
            } catch (DateTimeException ignored) {
            }
        }
        if (zoneId == null && offset != null) {
            // The offset is in minutes: 120 becomes 7200 seconds and the zone UTC+02:00. A value
            // beyond ±18 hours makes ofTotalSeconds throw.
            zoneId = ZoneId.ofOffset("UTC", ZoneOffset.ofTotalSeconds(offset * 60));
        }
        return zoneId;
    }

    /**
     * When isFrom is true the fallback is UTC-18:00, otherwise UTC+18:00. These are the limits
     * ZoneOffset allows.
     */
    public static ZoneId getZoneId(ZoneInfo zoneInfo, boolean isFrom) {
        ZoneId zoneId = getZoneId(zoneInfo);
        if (zoneId == null) {
            // no zone known: fall back to the extreme offsets, in minutes
            int offset;
            if (isFrom) {
                offset = -(18 * 60);
            } else {
                offset = 18 * 60;
            }
            zoneId = ZoneId.ofOffset("UTC", ZoneOffset.ofTotalSeconds(offset * 60));
        }
        return zoneId;
    }
}
