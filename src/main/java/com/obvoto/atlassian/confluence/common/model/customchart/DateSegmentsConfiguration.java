/*
 * Extends DateRange with a grouping and a week start, so one JSON object carries range, from, to,
 * grouping and weekStartDay. Unknown properties are skipped.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import com.obvoto.atlassian.confluence.common.model.DateGroupingType;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class DateSegmentsConfiguration extends DateRange
{
    /**
     * Null when omitted; the setter and getter pass the enum through unchanged.
     */
    private DateGroupingType grouping;

    /**
     * This is boxed and is null when omitted.
     */
    private Integer weekStartDay;

    public DateGroupingType getGrouping()
    {
        return grouping;
    }

    public void setGrouping( DateGroupingType grouping )
    {
        this.grouping = grouping;
    }

    public Integer getWeekStartDay()
    {
        return weekStartDay;
    }

    /**
     * Any integer is stored, with no range check here.
     */
    public void setWeekStartDay( Integer weekStartDay )
    {
        this.weekStartDay = weekStartDay;
    }
}
