/*
 * Holds a range choice and two bound strings as a bean for both Jackson mappers. Setters store
 * values unchecked, so nothing here requires from and to for the types that use them, or parses
 * them.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import com.obvoto.atlassian.confluence.common.model.DateRangeType;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A date range: a named range, or from/to for BETWEEN_DATES (dates) and DYNAMIC_RANGE (relative
 * expressions such as "-1w 2d" or "startOfMonth(-1)"). All three are null when omitted.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class DateRange
{
    /**
     * Reading a name outside DateRangeType fails under Jackson defaults, although unknown
     * properties are skipped.
     */
    private DateRangeType range;

    private String from;

    private String to;

    public DateRangeType getRange()
    {
        return range;
    }

    public void setRange( DateRangeType range )
    {
        this.range = range;
    }

    public String getFrom()
    {
        return from;
    }

    public void setFrom( String from )
    {
        this.from = from;
    }

    public String getTo()
    {
        return to;
    }

    public void setTo( String to )
    {
        this.to = to;
    }
}
