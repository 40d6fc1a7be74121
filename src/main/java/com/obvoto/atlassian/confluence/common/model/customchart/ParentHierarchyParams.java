/*
 * Options for grouping by issue hierarchy: an on/off switch, a level, a list of issue types, and
 * two select-all flags.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class ParentHierarchyParams
{
    /**
     * Primitive, so an omitted value reads false, while the other members stay null.
     */
    private boolean useHierarchy;

    /**
     * No bound is checked on level; null and any Integer pass through unchanged.
     */
    private Integer level;

    private List<String> issueTypes;

    /**
     * selectAllParents and selectAllChildren are independent Booleans; each can be true, false or
     * null regardless of the other.
     */
    private Boolean selectAllParents;

    private Boolean selectAllChildren;

    public boolean isUseHierarchy()
    {
        return useHierarchy;
    }

    public void setUseHierarchy( boolean useHierarchy )
    {
        this.useHierarchy = useHierarchy;
    }

    public Integer getLevel()
    {
        return level;
    }

    public void setLevel( Integer level )
    {
        this.level = level;
    }

    public List<String> getIssueTypes()
    {
        return issueTypes;
    }

    public void setIssueTypes( List<String> issueTypes )
    {
        this.issueTypes = issueTypes;
    }

    public Boolean getSelectAllParents()
    {
        return selectAllParents;
    }

    public void setSelectAllParents( Boolean selectAllParents )
    {
        this.selectAllParents = selectAllParents;
    }

    public Boolean getSelectAllChildren()
    {
        return selectAllChildren;
    }

    public void setSelectAllChildren( Boolean selectAllChildren )
    {
        this.selectAllChildren = selectAllChildren;
    }
}
