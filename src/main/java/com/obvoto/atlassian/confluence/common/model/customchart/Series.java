/*
 * Configuration of one chart series: the field the chart is grouped by, segment definitions keyed
 * by string, date segment settings, and optional hierarchy, version and sprint options. Each
 * nested object may be null. The primitive flags read false when the input omits them, while
 * includeEmpty keeps null apart from false.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class Series
{
    private String chartById;

    /**
     * matchSameFields and groupCascadeFields only record the caller's choice; nothing in this
     * class acts on them.
     */
    private boolean matchSameFields;

    private boolean groupCascadeFields;

    /**
     * A map keyed by string, so it holds at most one definition per key.
     */
    private Map<String, SegmentDefinition> segmentsConfiguration;

    private DateSegmentsConfiguration dateSegmentsConfiguration;

    private boolean isXrayLatestFinal;

    private boolean showZeroCounts;

    /**
     * Boxed, unlike showZeroCounts, so three states reach the reader: true, false and not given.
     */
    private Boolean includeEmpty;

    private ParentHierarchyParams parentHierarchy;

    private VersionOptionsParams versionOptions;

    private SprintOptionsParams sprintOptions;

    public String getChartById()
    {
        return chartById;
    }

    public void setChartById( String chartById )
    {
        this.chartById = chartById;
    }

    public boolean isMatchSameFields()
    {
        return matchSameFields;
    }

    public void setMatchSameFields( boolean matchSameFields )
    {
        this.matchSameFields = matchSameFields;
    }

    public boolean isGroupCascadeFields()
    {
        return groupCascadeFields;
    }

    public void setGroupCascadeFields( boolean groupCascadeFields )
    {
        this.groupCascadeFields = groupCascadeFields;
    }

    /**
     * The accessors use the getIs/setIs form, so bean-based mappers name this property
     * isXrayLatestFinal, not xrayLatestFinal; renaming the accessors changes the JSON name.
     */
    public boolean getIsXrayLatestFinal()
    {
        return isXrayLatestFinal;
    }

    public void setIsXrayLatestFinal( boolean xrayLatestFinal )
    {
        // The parameter name differs from the field, so the assignment needs no this prefix.
        isXrayLatestFinal = xrayLatestFinal;
    }

    public Map<String, SegmentDefinition> getSegmentsConfiguration()
    {
        return segmentsConfiguration;
    }

    public void setSegmentsConfiguration( Map<String, SegmentDefinition> segmentsConfiguration )
    {
        this.segmentsConfiguration = segmentsConfiguration;
    }

    public DateSegmentsConfiguration getDateSegmentsConfiguration()
    {
        return dateSegmentsConfiguration;
    }

    public void setDateSegmentsConfiguration( DateSegmentsConfiguration dateSegmentsConfiguration )
    {
        this.dateSegmentsConfiguration = dateSegmentsConfiguration;
    }

    public boolean isShowZeroCounts()
    {
        return showZeroCounts;
    }

    public void setShowZeroCounts( boolean showZeroCounts )
    {
        this.showZeroCounts = showZeroCounts;
    }

    public Boolean getIncludeEmpty()
    {
        return includeEmpty;
    }

    public void setIncludeEmpty( Boolean includeEmpty )
    {
        this.includeEmpty = includeEmpty;
    }

    public ParentHierarchyParams getParentHierarchy()
    {
        return parentHierarchy;
    }

    public void setParentHierarchy( ParentHierarchyParams parentHierarchy )
    {
        this.parentHierarchy = parentHierarchy;
    }

    public VersionOptionsParams getVersionOptions()
    {
        return versionOptions;
    }

    public void setVersionOptions( VersionOptionsParams versionOptions )
    {
        this.versionOptions = versionOptions;
    }

    public SprintOptionsParams getSprintOptions()
    {
        return sprintOptions;
    }

    public void setSprintOptions( SprintOptionsParams sprintOptions )
    {
        this.sprintOptions = sprintOptions;
    }
}
