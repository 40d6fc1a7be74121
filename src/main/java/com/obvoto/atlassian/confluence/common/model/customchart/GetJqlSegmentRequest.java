/*
 * Offset-paged request for the issues of one segment of one series. It pages with startAt and
 * maxResults instead of a token and also carries a CacheContextRequest.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import com.obvoto.atlassian.confluence.common.model.v2.CacheContextRequest;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class GetJqlSegmentRequest extends CommonCustomChartRequest
{
    /**
     * Byte range is -128 to 127, and the field reads 0 when absent, so series 0 and a missing
     * series look the same.
     */
    private byte seriesNumber;

    private String segmentKey;

    /**
     * Both paging fields are boxed, so null marks a value the caller did not send; no defaults are
     * set here.
     */
    private Integer startAt;

    private Integer maxResults;

    private CacheContextRequest cacheContext;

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
    public Integer getMaxResults()
    {
        return maxResults;
    }

    public void setMaxResults( Integer maxResults )
    {
        this.maxResults = maxResults;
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

    @XmlElement
    public CacheContextRequest getCacheContext()
    {
        return cacheContext;
    }

    public void setCacheContext( CacheContextRequest cacheContext )
    {
        this.cacheContext = cacheContext;
    }
}
