/*
 * Adds a continuation token and a page size to the base request for token-based paging; both stay
 * null when absent. GetJqlSegmentEnhancedRequest overrides both accessor pairs and keeps these
 * values in its own fields.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class CommonNextPageCustomChartRequest extends CommonCustomChartRequest
{
    private String nextPageToken;

    private Integer maxResults;

    public String getNextPageToken()
    {
        return nextPageToken;
    }

    public void setNextPageToken( String nextPageToken )
    {
        this.nextPageToken = nextPageToken;
    }

    public Integer getMaxResults()
    {
        return maxResults;
    }

    public void setMaxResults( Integer maxResults )
    {
        this.maxResults = maxResults;
    }
}
