/*
 * Adds one id to the fields inherited from CommonNextPageCustomChartRequest. Unlike
 * GetDateSegmentsRequest it declares no startAt or maxResults itself, and unknown properties are
 * skipped on read.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class GetDateSegmentsEnhancedRequest extends CommonNextPageCustomChartRequest
{
    private String id;

    @XmlElement
    public String getId()
    {
        return id;
    }

    public void setId( String id )
    {
        this.id = id;
    }
}
