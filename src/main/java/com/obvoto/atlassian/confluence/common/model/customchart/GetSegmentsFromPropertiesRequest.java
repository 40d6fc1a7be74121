/*
 * Paging request for segments built from property values. It carries a list of values and three
 * int paging fields. All three ints are primitives with initializers, so a request that omits them
 * starts at 0 with a page size of 1000.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class GetSegmentsFromPropertiesRequest extends CommonCustomChartRequest
{
    private List<String> valuesLeft;

    private int lastPropertyStartAt = 0;

    private int startAt = 0;

    /**
     * Default page size; for example, a body with only startAt = 2000 keeps maxResults at 1000.
     */
    private int maxResults = 1000;

    public List<String> getValuesLeft()
    {
        return valuesLeft;
    }

    public void setValuesLeft( List<String> valuesLeft )
    {
        this.valuesLeft = valuesLeft;
    }

    public int getLastPropertyStartAt()
    {
        return lastPropertyStartAt;
    }

    public void setLastPropertyStartAt( int lastPropertyStartAt )
    {
        this.lastPropertyStartAt = lastPropertyStartAt;
    }

    public int getStartAt()
    {
        return startAt;
    }

    public void setStartAt( int startAt )
    {
        this.startAt = startAt;
    }

    public int getMaxResults()
    {
        return maxResults;
    }

    public void setMaxResults( int maxResults )
    {
        this.maxResults = maxResults;
    }
}
