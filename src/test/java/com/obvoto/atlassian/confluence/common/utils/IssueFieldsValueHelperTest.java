package com.obvoto.atlassian.confluence.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obvoto.atlassian.confluence.common.client.jira.model.Issue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class IssueFieldsValueHelperTest {

    @Test
    void readsLatestVersionedRepresentationWhenFieldsLackTheField() {
        Map<String, Object> category = Collections.singletonMap("id", 3);
        Map<String, Object> status = new HashMap<>();
        status.put("name", "Done");
        status.put("statusCategory", category);
        Map<Integer, Object> versions = new HashMap<>();
        versions.put(1, "old");
        versions.put(2, status);
        Issue issue = new Issue();
        issue.setVersionedRepresentations(Collections.singletonMap("status", versions));

        assertEquals(status, IssueFieldsValueHelper.getFieldValue(issue, "status", "status"));
        assertEquals(category, IssueFieldsValueHelper.getFieldValue(issue, "status", "statusCategory"));
        assertNull(IssueFieldsValueHelper.getFieldValue(issue, "priority", "priority"));
    }

    @Test
    void parsesServerSprintStrings() {
        List<Map<String, Object>> sprints = IssueFieldsValueHelper.transformSprintStringToMap(Collections.singletonList(
                "com.atlassian.greenhopper.service.sprint.Sprint@5a1[id=7,rapidViewId=2,state=CLOSED,name=Sprint 1, part 2,"
                        + "startDate=2024-01-01T10:00:00.000Z,endDate=2024-01-15T10:00:00.000Z,completeDate=<null>,sequence=7]"));

        Map<String, Object> sprint = sprints.get(0);
        assertEquals("7", sprint.get("id"));
        assertEquals("closed", sprint.get("state"));
        assertEquals("Sprint 1, part 2", sprint.get("name"));
        assertEquals("2024-01-01T10:00:00.000Z", sprint.get("startDate"));
        assertNull(sprint.get("completeDate"));
    }
}
