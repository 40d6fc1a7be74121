/*
 * Token-paged request for the issues of one segment of one series. It adds a series number, a
 * segment key and a startAt offset to the next-page request.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class GetJqlSegmentEnhancedRequest extends CommonNextPageCustomChartRequest
{
    private byte seriesNumber;

    private String segmentKey;

    /**
     * Nullable offset, kept alongside the token.
     */
    private Integer startAt;

    /**
     * maxResults and nextPageToken redeclare fields of the parent. The overriding accessors read
     * and write only these fields, so the parent's private copies stay null, while code that
     * reaches this object through the parent type still gets these values via the getters.
     */
    private Integer maxResults;

    private String nextPageToken;

    @XmlElement
    public Integer getStartAt()
    {
        return startAt;
    }

    public void setStartAt( Integer startAt )
    {
        this.startAt = startAt;
    }

    @XmlElement
    @Override
    public Integer getMaxResults()
    {
        return maxResults;
    }

    @Override
    public void setMaxResults( Integer maxResults )
    {
        this.maxResults = maxResults;
    }

    @XmlElement
    @Override
    public String getNextPageToken() {
        return nextPageToken;
    }

    @Override
    public void setNextPageToken( String nextPageToken ) {
        this.nextPageToken = nextPageToken;
    }

    @XmlElement
    public byte getSeriesNumber()
    {
        return seriesNumber;
    }

    public void setSeriesNumber( byte seriesNumber )
    {
        this.seriesNumber = seriesNumber;
    }

    @XmlElement
    public String getSegmentKey()
    {
        return segmentKey;
    }

    public void setSegmentKey( String segmentKey )
    {
        this.segmentKey = segmentKey;
    }
}
