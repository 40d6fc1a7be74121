/*
 * Request for a count over one segment of one series: the base request plus a series number, a
 * segment key and the enhanced search flag, with each getter exposed as a JAXB element.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class GetJqlCountRequest extends CommonCustomChartRequest
{
    /**
     * A byte, so only values from -128 to 127 fit, and it reads 0 when the input leaves it out.
     */
    private byte seriesNumber;

    private String segmentKey;

    private Boolean enhancedSearch;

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
    public Boolean getEnhancedSearch() {
        return enhancedSearch;
    }

    public void setEnhancedSearch( Boolean enhancedSearch ) {
        this.enhancedSearch = enhancedSearch;
    }
}
