/*
 * Reads and writes global settings as strings in SAL plugin settings and converts them to and from
 * a SettingsDto. getSettings fills the DTO from storage. It substitutes defaults for blank values
 * and resets two request-size settings that fall out of range. saveSettings writes each field back
 * as text and then returns a fresh getSettings result. The two methods share only the key
 * constants and the global settings store. A value survives a round trip only when both sides use
 * the same key and the read side can parse the text the write side stored.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.obvoto.atlassian.common.server.service.PluginService;
import com.obvoto.atlassian.confluence.common.dto.SettingsDto;
import com.obvoto.atlassian.confluence.common.model.AggregationTimeUnit;
import com.obvoto.atlassian.confluence.common.model.AutoRefreshTimeInterval;
import com.obvoto.atlassian.confluence.common.model.DateFormat;
import com.obvoto.atlassian.confluence.common.model.NumberGrouping;
import com.obvoto.atlassian.confluence.common.service.SettingsService;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps no state of its own; each call to getSettings or saveSettings opens its own global
 * settings handle.
 */
@Named
@Singleton
public class SettingsServiceImpl extends AbstractPluginSettingsService implements SettingsService {
    /**
     * Key names passed through settingKey by both getSettings and saveSettings; renaming one makes
     * previously stored values unreadable under the new key.
     */
    private static final String KEY_ALLOW_AUTO_REFRESH_CUSTOM_CHART = "allowAutoRefreshCustomCharts";
    private static final String KEY_AUTO_REFRESH_TIME_INTERVAL = "autoRefreshTimeInterval";
    private static final String KEY_AUTO_REFRESH_TIME_INTERVAL_TYPE = "autoRefreshTimeIntervalType";
    private static final String KEY_MAXIMUM_DISPLAYED_ISSUES = "maximumDisplayedIssues";
    private static final String KEY_MAXIMUM_PARALLEL_REQUESTS = "maximumParallelRequests";
    private static final String KEY_ISSUES_PER_REQUEST = "issuesPerRequest";
    private static final String KEY_JQL_GROUPING_SIZE = "jqlGroupingSize";
    private static final String KEY_IS_NUMBER_GROUPING = "numberGrouping";
    private static final String KEY_NUMBER_PRECISION = "numberPrecision";
    private static final String KEY_PERCENTAGE_PRECISION = "percentagePrecision";
    private static final String KEY_ALLOW_EXPORT = "allowExport";
    private static final String KEY_AGGREGATION_TIME = "aggregationTimeUnit";
    private static final String KEY_AGGREGATION_TIME_HOURS_PER_DAY = "aggregationTimeHoursPerDay";
    private static final String KEY_AGGREGATION_TIME_HOURS_PER_WEEK = "aggregationTimeHoursPerWeek";
    private static final String KEY_AGGREGATION_TIME_HOURS_PER_MONTH = "aggregationTimeHoursPerMonth";
    private static final String KEY_AGGREGATION_TIME_HOURS_PER_YEAR = "aggregationTimeHoursPerYear";
    private static final String KEY_DATE_FORMAT = "dateFormat";
    private static final String KEY_DATA_SOURCE_TEMPO_TIMESHEETS_ALLOWED = "dataSourceTempoTimesheetsAllowed";

    /**
     * Fallbacks used by getSettings when the stored text for a setting is blank, which includes a
     * setting that was never saved.
     */
    private static final boolean DEFAULT_ALLOW_AUTO_REFRESH_CUSTOM_CHART = true;
    private static final NumberGrouping DEFAULT_NUMBER_GROUPING = NumberGrouping.NO_GROUPING;
    private static final int DEFAULT_NUMBER_PRECISION = 1;
    private static final int DEFAULT_PERCENTAGE_PRECISION = 1;
    private static final int DEFAULT_AUTO_REFRESH_TIME_INTERVAL = 10;
    private static final AutoRefreshTimeInterval DEFAULT_AUTO_REFRESH_TIME_INTERVAL_TYPE = AutoRefreshTimeInterval.MINUTES;
    private static final int DEFAULT_MAXIMUM_DISPLAYED_ISSUES = 20000;
    /**
     * Inclusive range for parallel requests; a stored value outside 1..20, such as 0 or 25, is
     * read back as 5.
     */
    private static final int LOWER_BOUND_MAXIMUM_PARALLEL_REQUESTS = 1;
    private static final int UPPER_BOUND_MAXIMUM_PARALLEL_REQUESTS = 20;
    private static final int DEFAULT_MAXIMUM_PARALLEL_REQUESTS = 5;
    /**
     * Lower bound for issues per request; getSettings uses DEFAULT_ISSUES_PER_REQUEST as the upper
     * bound, so the accepted range is 10..1000.
     */
    private static final int LOWER_BOUND_ISSUES_PER_REQUEST = 10;
    private static final int DEFAULT_ISSUES_PER_REQUEST = 1000;
    private static final int DEFAULT_JQL_GROUPING_SIZE = 200;
    private static final boolean DEFAULT_ALLOW_EXPORT = true;
    private static final AggregationTimeUnit DEFAULT_AGGREGATION_TIME = AggregationTimeUnit.HOURS;
    private static final int DEFAULT_AGGREGATION_TIME_HOURS_PER_DAY = 8;
    private static final int DEFAULT_AGGREGATION_TIME_HOURS_PER_WEEK = 40;
    private static final int DEFAULT_AGGREGATION_TIME_HOURS_PER_MONTH = 160;
    private static final int DEFAULT_AGGREGATION_TIME_HOURS_PER_YEAR = 2080;
    private static final DateFormat DEFAULT_DATE_FORMAT = DateFormat.DAY_FIRST_SHORT;

    /**
     * The pluginSettingsFactory used by both methods is not declared here and comes from the
     * superclass this constructor feeds.
     */
    @Inject
    public SettingsServiceImpl(PluginService pluginService,
                               PluginSettingsFactory pluginSettingsFactory) {
        super(pluginService, pluginSettingsFactory);
    }

    @Override
    public SettingsDto getSettings() {
        // Global rather than per-space or per-project settings, so every caller reads and
        // overwrites the same values.
        PluginSettings pluginSettings = pluginSettingsFactory.createGlobalSettings();

        // Each stored value is cast to String, matching saveSettings, which only ever stores
        // strings or null.
        String allowAutoRefreshCustomCharts = (String) pluginSettings.get(settingKey(KEY_ALLOW_AUTO_REFRESH_CUSTOM_CHART));
        String autoRefreshTimeInterval = (String) pluginSettings.get(settingKey(KEY_AUTO_REFRESH_TIME_INTERVAL));
        String autoRefreshTimeIntervalType = (String) pluginSettings.get(settingKey(KEY_AUTO_REFRESH_TIME_INTERVAL_TYPE));
        String maximumDisplayedIssues = (String) pluginSettings.get(settingKey(KEY_MAXIMUM_DISPLAYED_ISSUES));
        String maximumParallelRequests = (String) pluginSettings.get(settingKey(KEY_MAXIMUM_PARALLEL_REQUESTS));
        String issuesPerRequest = (String) pluginSettings.get(settingKey(KEY_ISSUES_PER_REQUEST));
        String jqlGroupingSize = (String) pluginSettings.get(settingKey(KEY_JQL_GROUPING_SIZE));
        String numberGrouping = (String) pluginSettings.get(settingKey(KEY_IS_NUMBER_GROUPING));
        String numberPrecision = (String) pluginSettings.get(settingKey(KEY_NUMBER_PRECISION));
        String percentagePrecision = (String) pluginSettings.get(settingKey(KEY_PERCENTAGE_PRECISION));
        String aggregationTimeUnit = (String) pluginSettings.get(settingKey(KEY_AGGREGATION_TIME));
        String aggregationTimeHoursPerDay = (String) pluginSettings.get(settingKey(KEY_AGGREGATION_TIME_HOURS_PER_DAY));
        String aggregationTimeHoursPerWeek = (String) pluginSettings.get(settingKey(KEY_AGGREGATION_TIME_HOURS_PER_WEEK));
        String aggregationTimeHoursPerMonth = (String) pluginSettings.get(settingKey(KEY_AGGREGATION_TIME_HOURS_PER_MONTH));
        String aggregationTimeHoursPerYear = (String) pluginSettings.get(settingKey(KEY_AGGREGATION_TIME_HOURS_PER_YEAR));
        String allowExport = (String) pluginSettings.get(settingKey(KEY_ALLOW_EXPORT));
        String dateFormat = (String) pluginSettings.get(settingKey(KEY_DATE_FORMAT));

        // No blank-to-default step here: a missing value compares unequal to "true" and yields
        // false, unlike the other two flags, which default to true.
        boolean dataSourceTempoTimesheetsAllowed = Boolean.TRUE.toString().equals(pluginSettings.get(settingKey(KEY_DATA_SOURCE_TEMPO_TIMESHEETS_ALLOWED)));

        SettingsDto settings = new SettingsDto();
        // Blank means default true; any other text is true only when it is exactly "true", so
        // "TRUE" or "yes" reads as false.
        settings.setAllowAutoRefreshCustomCharts(
                StringUtils.isBlank(allowAutoRefreshCustomCharts) ? DEFAULT_ALLOW_AUTO_REFRESH_CUSTOM_CHART :
                        Boolean.TRUE.toString().equals(allowAutoRefreshCustomCharts));
        // Non-blank text goes straight to Integer.valueOf, so a non-numeric stored value throws
        // NumberFormatException out of getSettings.
        settings.setAutoRefreshTimeInterval(
                StringUtils.isBlank(autoRefreshTimeInterval) ? DEFAULT_AUTO_REFRESH_TIME_INTERVAL :
                        Integer.valueOf(autoRefreshTimeInterval));
        // valueOf needs the exact constant name and throws IllegalArgumentException for any other
        // non-blank text; the same holds for the other enum settings below.
        settings.setAutoRefreshTimeIntervalType(
                StringUtils.isBlank(autoRefreshTimeIntervalType) ? DEFAULT_AUTO_REFRESH_TIME_INTERVAL_TYPE :
                        AutoRefreshTimeInterval.valueOf(autoRefreshTimeIntervalType));
        // Unlike the enum and boolean settings, the blank check is not done here; the default is
        // handed to parseNumber instead.
        settings.setMaximumDisplayedIssues(
                parseNumber(maximumDisplayedIssues, DEFAULT_MAXIMUM_DISPLAYED_ISSUES));
        // The one-argument parseNumber may return null (it is null-checked), and a null skips the
        // range check and reaches the setter unchanged rather than becoming the default.
        Integer maximumParallelRequestsValue = parseNumber(maximumParallelRequests);
        if (maximumParallelRequestsValue != null && (maximumParallelRequestsValue.intValue() < LOWER_BOUND_MAXIMUM_PARALLEL_REQUESTS ||
                maximumParallelRequestsValue.intValue() > UPPER_BOUND_MAXIMUM_PARALLEL_REQUESTS)) {
            maximumParallelRequestsValue = DEFAULT_MAXIMUM_PARALLEL_REQUESTS;
        }
        settings.setMaximumParallelRequests(maximumParallelRequestsValue);
        // Same pattern as parallel requests: 5 or 2000 are both replaced by 1000, 250 is kept, and
        // null passes through.
        Integer issuesPerRequestValue = parseNumber(issuesPerRequest);
        if (issuesPerRequestValue != null && (issuesPerRequestValue.intValue() < LOWER_BOUND_ISSUES_PER_REQUEST ||
                issuesPerRequestValue.intValue() > DEFAULT_ISSUES_PER_REQUEST)) {
            issuesPerRequestValue = DEFAULT_ISSUES_PER_REQUEST;
        }
        settings.setIssuesPerRequest(issuesPerRequestValue);
        settings.setJqlGroupingSize(
                parseNumber(jqlGroupingSize, DEFAULT_JQL_GROUPING_SIZE));
        settings.setNumberGrouping(
                StringUtils.isBlank(numberGrouping) ? DEFAULT_NUMBER_GROUPING :
                        NumberGrouping.valueOf(numberGrouping));
        settings.setNumberPrecision(
                parseNumber(numberPrecision, DEFAULT_NUMBER_PRECISION));
        settings.setPercentagePrecision(
                parseNumber(percentagePrecision, DEFAULT_PERCENTAGE_PRECISION));
        // Reads the "true"/"false" text that saveSettings writes through string concatenation of
        // the boolean.
        settings.setAllowExport(
                StringUtils.isBlank(allowExport) ? DEFAULT_ALLOW_EXPORT :
                        Boolean.TRUE.toString().equals(allowExport));
        settings.setAggregationTimeUnit(
                StringUtils.isBlank(aggregationTimeUnit) ? DEFAULT_AGGREGATION_TIME :
                        AggregationTimeUnit.valueOf(aggregationTimeUnit));
        settings.setAggregationTimeHoursPerDay(
                parseNumber(aggregationTimeHoursPerDay, DEFAULT_AGGREGATION_TIME_HOURS_PER_DAY));
        settings.setAggregationTimeHoursPerWeek(
                parseNumber(aggregationTimeHoursPerWeek, DEFAULT_AGGREGATION_TIME_HOURS_PER_WEEK));
        settings.setAggregationTimeHoursPerMonth(
                parseNumber(aggregationTimeHoursPerMonth, DEFAULT_AGGREGATION_TIME_HOURS_PER_MONTH));
        settings.setAggregationTimeHoursPerYear(
                parseNumber(aggregationTimeHoursPerYear, DEFAULT_AGGREGATION_TIME_HOURS_PER_YEAR));
        settings.setDateFormat(
                StringUtils.isBlank(dateFormat) ? DEFAULT_DATE_FORMAT :
                        DateFormat.valueOf(dateFormat));

        settings.setDataSourceTempoTimesheetsAllowed(dataSourceTempoTimesheetsAllowed);
        // Tempo support and installation are always reported as available
        settings.setDataSourceTempoTimesheetsSupported(true);
        settings.setDataSourceTempoTimesheetsInstalled(true);

        return settings;
    }

    @Override
    public SettingsDto saveSettings(SettingsDto settings) {
        PluginSettings pluginSettings = pluginSettingsFactory.createGlobalSettings();
        // Each value is written as text because getSettings casts every stored value to String
        // before parsing it.
        pluginSettings.put(settingKey(KEY_ALLOW_AUTO_REFRESH_CUSTOM_CHART),
                settings.isAllowAutoRefreshCustomCharts() ?
                        Boolean.TRUE.toString() : Boolean.FALSE.toString());
        // Concatenation with the empty string turns the value into its decimal text, which
        // Integer.valueOf or parseNumber read back.
        pluginSettings.put(settingKey(KEY_AUTO_REFRESH_TIME_INTERVAL),
                settings.getAutoRefreshTimeInterval() + StringUtils.EMPTY);
        pluginSettings.put(settingKey(KEY_AUTO_REFRESH_TIME_INTERVAL_TYPE),
                settings.getAutoRefreshTimeIntervalType() + StringUtils.EMPTY);
        pluginSettings.put(settingKey(KEY_MAXIMUM_DISPLAYED_ISSUES),
                settings.getMaximumDisplayedIssues() + StringUtils.EMPTY);
        pluginSettings.put(settingKey(KEY_MAXIMUM_PARALLEL_REQUESTS),
                settings.getMaximumParallelRequests() + StringUtils.EMPTY);
        pluginSettings.put(settingKey(KEY_ISSUES_PER_REQUEST),
                settings.getIssuesPerRequest() + StringUtils.EMPTY);
        pluginSettings.put(settingKey(KEY_JQL_GROUPING_SIZE),
                settings.getJqlGroupingSize() + StringUtils.EMPTY);
        // A null enum is stored as null rather than concatenated, which would store the text
        // "null" and hand it to valueOf on the next read. The stored text must match a constant
        // name for that valueOf call to succeed.
        pluginSettings.put(settingKey(KEY_IS_NUMBER_GROUPING),
                Optional.ofNullable(settings.getNumberGrouping()).map(Enum::toString).orElse(null));
        pluginSettings.put(settingKey(KEY_NUMBER_PRECISION),
                settings.getNumberPrecision() + StringUtils.EMPTY);
        pluginSettings.put(settingKey(KEY_PERCENTAGE_PRECISION),
                settings.getPercentagePrecision() + StringUtils.EMPTY);
        // Produces the same "true"/"false" text as the ternary form used for the other flags.
        pluginSettings.put(settingKey(KEY_ALLOW_EXPORT),
                settings.isAllowExport() + StringUtils.EMPTY);
        pluginSettings.put(settingKey(KEY_AGGREGATION_TIME),
                Optional.ofNullable(settings.getAggregationTimeUnit()).map(Enum::toString).orElse(null));
        pluginSettings.put(settingKey(KEY_AGGREGATION_TIME_HOURS_PER_DAY),
                settings.getAggregationTimeHoursPerDay() + StringUtils.EMPTY);
        pluginSettings.put(settingKey(KEY_AGGREGATION_TIME_HOURS_PER_WEEK),
                settings.getAggregationTimeHoursPerWeek() + StringUtils.EMPTY);
        pluginSettings.put(settingKey(KEY_AGGREGATION_TIME_HOURS_PER_MONTH),
                settings.getAggregationTimeHoursPerMonth() + StringUtils.EMPTY);
        pluginSettings.put(settingKey(KEY_AGGREGATION_TIME_HOURS_PER_YEAR),
                settings.getAggregationTimeHoursPerYear() + StringUtils.EMPTY);
        pluginSettings.put(settingKey(KEY_DATE_FORMAT),
                Optional.ofNullable(settings.getDateFormat()).map(Enum::toString).orElse(null));
        pluginSettings.put(settingKey(KEY_DATA_SOURCE_TEMPO_TIMESHEETS_ALLOWED),
                settings.isDataSourceTempoTimesheetsAllowed() ?
                        Boolean.TRUE.toString() : Boolean.FALSE.toString());

        // Re-reads from storage, so the result shows read-side rules, not the submitted DTO; for
        // example, saving 50 parallel requests returns 5.
        return getSettings();
    }
}
