/*
 * Sprint options for a Series: a list of SprintStatus values.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class SprintOptionsParams
{
    /**
     * A list, so order and repeated values from the input are kept; null when absent.
     */
    private List<SprintStatus> sprintStatuses;

    public List<SprintStatus> getSprintStatuses()
    {
        return sprintStatuses;
    }

    public void setSprintStatuses( List<SprintStatus> sprintStatuses )
    {
        this.sprintStatuses = sprintStatuses;
    }
}
