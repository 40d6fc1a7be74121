/*
 * Asks for one date segment by id on top of the inherited chart request fields, with offset paging
 * whose defaults hold when the JSON omits them.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class GetDateSegmentsRequest extends CommonCustomChartRequest
{
    /**
     * Null when omitted, since unlike the counters it has no initial value.
     */
    private String id;

    /**
     * These initial values remain when the JSON omits the field: paging starts at 0 and asks for
     * at most 1000.
     */
    private int startAt = 0;

    private int maxResults = 1000;

    @XmlElement
    public String getId()
    {
        return id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    @XmlElement
    public int getStartAt()
    {
        return startAt;
    }

    public void setStartAt( int startAt )
    {
        this.startAt = startAt;
    }

    @XmlElement
    public int getMaxResults()
    {
        return maxResults;
    }

    /**
     * Any int is stored as given, so an explicit 0 or a negative value replaces the default 1000
     * with no bounds check here.
     */
    public void setMaxResults( int maxResults )
    {
        this.maxResults = maxResults;
    }
}
