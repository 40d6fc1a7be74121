package com.obvoto.atlassian.confluence.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class JqlUtilsTest {

    @Test
    void limitsJqlToIssueIdsWithoutOrderBy() {
        assertEquals("(project = A) AND (id IN (10,11))",
                JqlUtils.limitJqlToSelectedIssueIds("project = A ORDER BY key", Arrays.asList(10L, 11L)));
        assertEquals("id IN (10)", JqlUtils.limitJqlToSelectedIssueIds("", Arrays.asList(10L)));
    }

    @Test
    void buildsDateClausesForJiraDateFunctions() {
        assertEquals("created >= \"-1w 2d\"", JqlUtils.getClauseUsingDateFunctions("created", "-1w 2d", JqlDateCondition.FROM));
        assertEquals("created >= -3d", JqlUtils.getClauseUsingDateFunctions("created", "-3d", JqlDateCondition.FROM));
        assertEquals("created <= endOfDay(\"+2d\")", JqlUtils.getClauseUsingDateFunctions("created", "endOfDay(\"+2d\")", JqlDateCondition.TO));
        assertNull(JqlUtils.getClauseUsingDateFunctions("created", " ", JqlDateCondition.TO));
    }
}
