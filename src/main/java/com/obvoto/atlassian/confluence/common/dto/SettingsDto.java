/*
 * Holds one snapshot of configuration values as a plain bean that JAXB and JSON binders read
 * through the annotated getters and fill through the matching setters. Nothing in the class
 * validates, derives or links one value to another: each setter stores its argument as given, and
 * each getter returns it unchanged. The class declares no constructor, so the implicit no-argument
 * one starts every primitive at 0 or false and every object field at null, and a binder can create
 * an instance before calling the setters. Callers decide all ranges and defaults.
 */
package com.obvoto.atlassian.confluence.common.dto;

import com.obvoto.atlassian.confluence.common.model.AggregationTimeUnit;
import com.obvoto.atlassian.confluence.common.model.AutoRefreshTimeInterval;
import com.obvoto.atlassian.confluence.common.model.DateFormat;
import com.obvoto.atlassian.confluence.common.model.NumberGrouping;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * SettingsDto class, uses to manage all settings.
 */
@XmlRootElement
public class SettingsDto {

    /**
     * Primitive flag, so an instance that was never given a value reports false rather than an
     * absent value; the same holds for every boolean field below.
     */
    private boolean allowAutoRefreshCustomCharts;
    /**
     * Stored independently of autoRefreshTimeIntervalType; this class never converts or checks the
     * pair, so setting one leaves the other as it was.
     */
    private int autoRefreshTimeInterval;
    private AutoRefreshTimeInterval autoRefreshTimeIntervalType;
    /**
     * Primitive int, so an unset value reads as 0 and cannot be told apart here from an explicit
     * 0.
     */
    private int maximumDisplayedIssues;
    /**
     * Boxed Integer, unlike most counts here, so it stays null until set and a reader can tell a
     * missing value from 0; the same applies to issuesPerRequest.
     */
    private Integer maximumParallelRequests;
    private Integer issuesPerRequest;
    private int jqlGroupingSize;
    /**
     * Enum-typed settings such as this one, aggregationTimeUnit and dateFormat start as null, so
     * code that switches on them must allow for an instance where they were never set.
     */
    private NumberGrouping numberGrouping;
    /**
     * No range is enforced; a negative precision is stored exactly as given.
     */
    private int numberPrecision;
    private int percentagePrecision;
    private boolean allowExport;
    private AggregationTimeUnit aggregationTimeUnit;
    /**
     * The four hours-per-period values are separate fields with no derivation between them. For
     * example, setting 8 hours per day leaves hours per week at whatever it already held, which is
     * 0 on a fresh instance.
     */
    private int aggregationTimeHoursPerDay;
    private int aggregationTimeHoursPerWeek;
    private int aggregationTimeHoursPerMonth;
    private int aggregationTimeHoursPerYear;
    private DateFormat dateFormat;
    /**
     * The allowed, supported and installed flags for each data source are independent booleans;
     * nothing here combines them, so a combination such as allowed true with installed false can
     * be stored.
     */
    private boolean dataSourceTempoTimesheetsAllowed;
    private boolean dataSourceTempoTimesheetsSupported;
    private boolean dataSourceTempoTimesheetsInstalled;
    private boolean dataSourceTempoStructureSupported;
    private boolean dataSourceTempoStructureInstalled;

    /**
     * JAXB and Jackson take the property name allowAutoRefreshCustomCharts from the is-prefix that
     * JavaBeans allows for primitive boolean getters, so renaming the getter changes the name in
     * the serialized form.
     */
    @XmlElement
    public boolean isAllowAutoRefreshCustomCharts() {
        return allowAutoRefreshCustomCharts;
    }

    /**
     * The setters let a binder populate the object on input; a property with only a getter would
     * be written out but not read back.
     */
    public void setAllowAutoRefreshCustomCharts(boolean allowAutoRefreshCustomCharts) {
        this.allowAutoRefreshCustomCharts = allowAutoRefreshCustomCharts;
    }

    @XmlElement
    public int getAutoRefreshTimeInterval() {
        return autoRefreshTimeInterval;
    }

    public void setAutoRefreshTimeInterval(int autoRefreshTimeInterval) {
        this.autoRefreshTimeInterval = autoRefreshTimeInterval;
    }

    @XmlElement
    public AutoRefreshTimeInterval getAutoRefreshTimeIntervalType() {
        return autoRefreshTimeIntervalType;
    }

    public void setAutoRefreshTimeIntervalType(AutoRefreshTimeInterval autoRefreshTimeIntervalType) {
        this.autoRefreshTimeIntervalType = autoRefreshTimeIntervalType;
    }

    @XmlElement
    public int getMaximumDisplayedIssues() {
        return maximumDisplayedIssues;
    }

    public void setMaximumDisplayedIssues(int maximumDisplayedIssues) {
        this.maximumDisplayedIssues = maximumDisplayedIssues;
    }

    @XmlElement
    public Integer getMaximumParallelRequests() {
        return maximumParallelRequests;
    }

    public void setMaximumParallelRequests(Integer maximumParallelRequests) {
        this.maximumParallelRequests = maximumParallelRequests;
    }

    @XmlElement
    public Integer getIssuesPerRequest() {
        return issuesPerRequest;
    }

    public void setIssuesPerRequest(Integer issuesPerRequest) {
        this.issuesPerRequest = issuesPerRequest;
    }

    @XmlElement
    public int getJqlGroupingSize() {
        return jqlGroupingSize;
    }

    public void setJqlGroupingSize(int jqlGroupingSize) {
        this.jqlGroupingSize = jqlGroupingSize;
    }

    @XmlElement
    public NumberGrouping getNumberGrouping() {
        return numberGrouping;
    }

    public void setNumberGrouping(NumberGrouping numberGrouping) {
        this.numberGrouping = numberGrouping;
    }

    @XmlElement
    public int getNumberPrecision() {
        return numberPrecision;
    }

    public void setNumberPrecision(int numberPrecision) {
        this.numberPrecision = numberPrecision;
    }

    @XmlElement
    public int getPercentagePrecision() {
        return percentagePrecision;
    }

    public void setPercentagePrecision(int percentagePrecision) {
        this.percentagePrecision = percentagePrecision;
    }

    @XmlElement
    public boolean isAllowExport() {
        return allowExport;
    }

    public void setAllowExport(boolean allowExport) {
        this.allowExport = allowExport;
    }

    @XmlElement
    public AggregationTimeUnit getAggregationTimeUnit() {
        return aggregationTimeUnit;
    }

    public void setAggregationTimeUnit(AggregationTimeUnit aggregationTimeUnit) {
        this.aggregationTimeUnit = aggregationTimeUnit;
    }

    @XmlElement
    public int getAggregationTimeHoursPerDay() {
        return aggregationTimeHoursPerDay;
    }

    public void setAggregationTimeHoursPerDay(int aggregationTimeHoursPerDay) {
        this.aggregationTimeHoursPerDay = aggregationTimeHoursPerDay;
    }

    @XmlElement
    public int getAggregationTimeHoursPerWeek() {
        return aggregationTimeHoursPerWeek;
    }

    public void setAggregationTimeHoursPerWeek(int aggregationTimeHoursPerWeek) {
        this.aggregationTimeHoursPerWeek = aggregationTimeHoursPerWeek;
    }

    @XmlElement
    public int getAggregationTimeHoursPerMonth() {
        return aggregationTimeHoursPerMonth;
    }

    public void setAggregationTimeHoursPerMonth(int aggregationTimeHoursPerMonth) {
        this.aggregationTimeHoursPerMonth = aggregationTimeHoursPerMonth;
    }

    @XmlElement
    public int getAggregationTimeHoursPerYear() {
        return aggregationTimeHoursPerYear;
    }

    public void setAggregationTimeHoursPerYear(int aggregationTimeHoursPerYear) {
        this.aggregationTimeHoursPerYear = aggregationTimeHoursPerYear;
    }

    @XmlElement
    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @XmlElement
    public boolean isDataSourceTempoTimesheetsAllowed() {
        return dataSourceTempoTimesheetsAllowed;
    }

    public void setDataSourceTempoTimesheetsAllowed(boolean dataSourceTempoTimesheetsAllowed) {
        this.dataSourceTempoTimesheetsAllowed = dataSourceTempoTimesheetsAllowed;
    }

    @XmlElement
    public boolean isDataSourceTempoTimesheetsSupported() {
        return dataSourceTempoTimesheetsSupported;
    }

    public void setDataSourceTempoTimesheetsSupported(boolean dataSourceTempoTimesheetsSupported) {
        this.dataSourceTempoTimesheetsSupported = dataSourceTempoTimesheetsSupported;
    }

    @XmlElement
    public boolean isDataSourceTempoTimesheetsInstalled() {
        return dataSourceTempoTimesheetsInstalled;
    }

    public void setDataSourceTempoTimesheetsInstalled(boolean dataSourceTempoTimesheetsInstalled) {
        this.dataSourceTempoTimesheetsInstalled = dataSourceTempoTimesheetsInstalled;
    }

    @XmlElement
    public boolean isDataSourceTempoStructureSupported() {
        return this.dataSourceTempoStructureSupported;
    }

    public void setDataSourceTempoStructureSupported(boolean dataSourceTempoStructureSupported) {
        this.dataSourceTempoStructureSupported = dataSourceTempoStructureSupported;
    }

    @XmlElement
    public boolean isDataSourceTempoStructureInstalled() {
        return dataSourceTempoStructureInstalled;
    }

    public void setDataSourceTempoStructureInstalled(boolean dataSourceTempoStructureInstalled) {
        this.dataSourceTempoStructureInstalled = dataSourceTempoStructureInstalled;
    }
}
