/*
 * Base request body for the custom chart endpoints, carrying JQL, a JSM filter, chart params,
 * simple search filters, structures and the current time; subclasses add paging or segment fields.
 * Every property is nullable. The only logic is in getCurrentTime, which converts the deprecated
 * seconds value now into a CurrentDateTime on first read and keeps the result, so now must be set
 * before the current time is first read.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.issuelist.SimpleSearchFilters;
import com.obvoto.atlassian.confluence.common.model.v2.CurrentDateTime;
import com.obvoto.atlassian.confluence.common.model.v2.ZoneInfo;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class CommonCustomChartRequest
{
    private JsmFilter jsmFilter;

    private String jql;

    private CustomChartsParams params;

    private SimpleSearchFilters simpleSearchFilters;

    private Structures structures;

    /**
     * Kept for older callers; getCurrentTime reads it only while currentTime is null.
     */
    @Deprecated
    private Long now;

    private CurrentDateTime currentTime;

    @Deprecated
    public Long getNow()
    {
        return now;
    }

    public void setNow( Long now )
    {
        this.now = now;
    }

    /**
     * Has a side effect: the object it builds is stored in currentTime, so later calls return that
     * same object, and a setNow made after the first read has no effect. Serializing through
     * getters triggers the same conversion.
     */
    public CurrentDateTime getCurrentTime()
    {
        // fall back to the deprecated "now" value (seconds) when no current time was sent
        if ( this.currentTime == null && this.now != null )
        {
            this.currentTime = new CurrentDateTime();
            // Scales seconds by 1000; for example, now = 5 gives 5000.
            this.currentTime.setNow( now * 1000L );
            ZoneInfo zoneInfo = new ZoneInfo();
            // A bare number carries no offset, so the zone info is attached with a null offset
            // instead of being left absent.
            zoneInfo.setOffset( null );
            this.currentTime.setZoneInfo( zoneInfo );
        }

        return currentTime;
    }

    public void setCurrentTime( CurrentDateTime currentTime )
    {
        this.currentTime = currentTime;
    }

    @XmlElement
    public JsmFilter getJsmFilter()
    {
        return jsmFilter;
    }

    public void setJsmFilter( JsmFilter jsmFilter )
    {
        this.jsmFilter = jsmFilter;
    }

    @XmlElement
    public String getJql()
    {
        return jql;
    }

    public void setJql( String jql )
    {
        this.jql = jql;
    }

    @XmlElement
    public CustomChartsParams getParams()
    {
        return params;
    }

    public void setParams( CustomChartsParams params )
    {
        this.params = params;
    }

    @XmlElement
    public SimpleSearchFilters getSimpleSearchFilters()
    {
        return simpleSearchFilters;
    }

    public void setSimpleSearchFilters( SimpleSearchFilters simpleSearchFilters )
    {
        this.simpleSearchFilters = simpleSearchFilters;
    }

    @XmlElement
    public Structures getStructures()
    {
        return structures;
    }

    public void setStructures( Structures structures )
    {
        this.structures = structures;
    }
}
