/*
 * Holds one segment as an id and a display value, both strings that stay null until set. Jackson
 * of either version skips unknown properties when reading it.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class SegmentData
{
    private String id;

    private String value;

    public String getId()
    {
        return id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue( String value )
    {
        this.value = value;
    }
}
