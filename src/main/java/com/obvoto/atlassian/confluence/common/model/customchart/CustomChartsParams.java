/*
 * Extends MacroParams, so the inherited id and jiraFields sit alongside the chart settings in one
 * object. Each setter stores its value without checks.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import com.obvoto.atlassian.confluence.common.model.MacroParams;
import com.obvoto.atlassian.confluence.common.model.Project;
import com.obvoto.atlassian.confluence.common.model.SearchType;
import com.obvoto.atlassian.confluence.common.model.Structure;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Chart macro settings layered over MacroParams. Fields are named like the macro parameter keys,
 * and every field stays null until set.
 */
@XmlRootElement
@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class CustomChartsParams extends MacroParams
{
    /**
     * searchType sits beside query, projects and structures, and nothing here enforces that only
     * the input matching it is filled; all three may be set at once.
     */
    private SearchType searchType;

    private String query;

    /**
     * Stored as the lists given, not copied, so a caller changing one after setProjects or
     * setStructures changes these settings too.
     */
    private List<Project> projects;

    private List<Structure> structures;

    /**
     * Two separate Series slots rather than a list, so a chart holds at most two, and either may
     * be null independently of the other.
     */
    private Series series1;

    private Series series2;

    /**
     * aggregations and customColumns share the Aggregation element type but are independent lists;
     * filling one never affects the other.
     */
    private List<Aggregation> aggregations;

    private List<Aggregation> customColumns;

    /**
     * Null until set, so readers of a chart without display settings must handle its absence.
     */
    private DisplayOptions displayOptions;

    public SearchType getSearchType()
    {
        return searchType;
    }

    public void setSearchType( SearchType searchType )
    {
        this.searchType = searchType;
    }

    public String getQuery()
    {
        return query;
    }

    public void setQuery( String query )
    {
        this.query = query;
    }

    public List<Project> getProjects()
    {
        return projects;
    }

    public void setProjects( List<Project> projects )
    {
        this.projects = projects;
    }

    public List<Structure> getStructures()
    {
        return structures;
    }

    public void setStructures( List<Structure> structures )
    {
        this.structures = structures;
    }

    public Series getSeries1()
    {
        return series1;
    }

    public void setSeries1( Series series1 )
    {
        this.series1 = series1;
    }

    public Series getSeries2()
    {
        return series2;
    }

    public void setSeries2( Series series2 )
    {
        this.series2 = series2;
    }

    public List<Aggregation> getAggregations()
    {
        return aggregations;
    }

    public void setAggregations( List<Aggregation> aggregations )
    {
        this.aggregations = aggregations;
    }

    public List<Aggregation> getCustomColumns()
    {
        return customColumns;
    }

    public void setCustomColumns( List<Aggregation> customColumns )
    {
        this.customColumns = customColumns;
    }

    public DisplayOptions getDisplayOptions()
    {
        return displayOptions;
    }

    public void setDisplayOptions( DisplayOptions displayOptions )
    {
        this.displayOptions = displayOptions;
    }
}
