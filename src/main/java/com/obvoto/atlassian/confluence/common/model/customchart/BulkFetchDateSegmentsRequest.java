/*
 * Inherits every property of BulkFetchIssuesRequest and adds one id. It carries only Jackson
 * annotations, with no XmlRootElement unlike its request siblings, and skips unknown properties.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class BulkFetchDateSegmentsRequest extends BulkFetchIssuesRequest
{
    /**
     * The x-axis value of the date segment to fetch.
     */
    private String id;

    public String getId()
    {
        return id;
    }

    public void setId( String id )
    {
        this.id = id;
    }
}
