/*
 * Sprint states that SprintOptionsParams can list in sprintStatuses.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

public enum SprintStatus
{
    OPEN,

    CLOSED,

    FUTURE
}
