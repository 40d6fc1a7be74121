/*
 * Describes how a chart is split: an optional JQL fragment, the list of segments it yields and
 * whether the definition is shown.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class SegmentDefinition
{
    /**
     * A JQL fragment; null when not sent.
     */
    private String query;

    /**
     * Stays null when the property is absent, since no default list is created.
     */
    private List<SegmentData> segments;

    /**
     * This is primitive, so an absent property leaves it false.
     */
    private boolean visible;

    public String getQuery()
    {
        return query;
    }

    public void setQuery( String query )
    {
        this.query = query;
    }

    public List<SegmentData> getSegments()
    {
        return segments;
    }

    public void setSegments( List<SegmentData> segments )
    {
        this.segments = segments;
    }

    /**
     * The getter is named isVisible, so bean mappers expose the property as visible.
     */
    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible( boolean visible )
    {
        this.visible = visible;
    }
}
