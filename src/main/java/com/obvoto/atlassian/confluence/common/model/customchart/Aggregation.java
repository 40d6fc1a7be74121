/*
 * Describes one aggregation step of a custom chart: an AggregationType, the field named by
 * aggregateBy, and extra settings in an AggregationMeta. Both the Jackson 1 and Jackson 2
 * annotations skip unknown JSON properties, so either mapper can read the same input without
 * failing on extra keys.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class Aggregation
{
    private AggregationType type;

    private String aggregateBy;

    private AggregationMeta meta;

    /**
     * Boxed so that an absent value stays null, which is distinct from an explicit false.
     */
    private Boolean averageExcludeEmpty;

    public AggregationType getType()
    {
        return type;
    }

    public void setType( AggregationType type )
    {
        this.type = type;
    }

    public String getAggregateBy()
    {
        return aggregateBy;
    }

    public void setAggregateBy( String aggregateBy )
    {
        this.aggregateBy = aggregateBy;
    }

    public AggregationMeta getMeta()
    {
        return meta;
    }

    public void setMeta( AggregationMeta meta )
    {
        this.meta = meta;
    }

    public Boolean getAverageExcludeEmpty()
    {
        return averageExcludeEmpty;
    }

    public void setAverageExcludeEmpty( Boolean averageExcludeEmpty )
    {
        this.averageExcludeEmpty = averageExcludeEmpty;
    }
}
