/*
 * Presentation settings of a custom chart: the ChartType, a cumulative total switch, a week start
 * day, and whether worklog dates use the worklog user's time zone. Nothing here acts on these
 * values; the class only stores them.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import com.obvoto.atlassian.confluence.common.model.ChartType;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class DisplayOptions
{
    private ChartType chartType;

    /**
     * Boxed like the other flags here, so null means the input did not set it.
     */
    private Boolean cumulativeTotal;

    /**
     * No range is enforced here; any Integer or null is kept as given.
     */
    private Integer weekStartDay;

    private Boolean useWorklogUserTimeZoneDate;

    public ChartType getChartType()
    {
        return chartType;
    }

    public void setChartType( ChartType chartType )
    {
        this.chartType = chartType;
    }

    public Boolean getCumulativeTotal()
    {
        return cumulativeTotal;
    }

    public void setCumulativeTotal( Boolean cumulativeTotal )
    {
        this.cumulativeTotal = cumulativeTotal;
    }

    public Integer getWeekStartDay()
    {
        return weekStartDay;
    }

    public void setWeekStartDay( Integer weekStartDay )
    {
        this.weekStartDay = weekStartDay;
    }

    public Boolean getUseWorklogUserTimeZoneDate()
    {
        return useWorklogUserTimeZoneDate;
    }

    public void setUseWorklogUserTimeZoneDate( Boolean useWorklogUserTimeZoneDate )
    {
        this.useWorklogUserTimeZoneDate = useWorklogUserTimeZoneDate;
    }
}
