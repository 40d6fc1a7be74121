/*
 * Provides group data from two sources: a user's groups come from Jira through JiraClient, while
 * the group picker searches the embedded Crowd directory. A JiraClientException while listing a
 * user's groups becomes an empty list. Picker results are mapped into the GroupPickerObject and
 * GroupUserPickerGroup model.
 */
package com.obvoto.atlassian.confluence.server.service.impl;

import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.embedded.api.Query;
import com.atlassian.crowd.embedded.api.SearchRestriction;
import com.atlassian.crowd.model.group.GroupType;
import com.atlassian.crowd.search.builder.Combine;
import com.atlassian.crowd.search.builder.Restriction;
import com.atlassian.crowd.search.query.entity.GroupQuery;
import com.atlassian.crowd.search.query.entity.restriction.NullRestrictionImpl;
import com.atlassian.crowd.search.query.entity.restriction.constants.GroupTermKeys;
import com.atlassian.sal.api.user.UserProfile;
import com.obvoto.atlassian.common.server.service.GroupService;
import com.obvoto.atlassian.confluence.common.atlassian.model.Group;
import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.GroupPickerObject;
import com.obvoto.atlassian.confluence.common.client.jira.model.GroupUserPickerGroup;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;

@Named
@Singleton
public class GroupServiceImpl implements GroupService {
    private final JiraClient jiraClient;
    private final CrowdService crowdService;
    
    @Inject
    public GroupServiceImpl(JiraClient jiraClient, CrowdService crowdService) {
        this.jiraClient = jiraClient;
        this.crowdService = crowdService;
    }
    
    @Override
    public List<Group> getUserGroups(String userId) {
        try {
            return jiraClient.getUserGroups(userId);
        } catch (JiraClientException e) {
            // Any JiraClientException yields an empty list instead of an error.
            return Collections.emptyList();
        }
    }
    
    @Override
    public List<Group> getUserGroups(UserProfile user) {
        // The user's key, not the username, is passed on as userId.
        return getUserGroups(user.getUserKey().getStringValue());
    }
    
    @Override
    public GroupUserPickerGroup groupPicker(String query) throws JiraClientException {
        // A blank query keeps the null restriction, so it matches groups regardless of name or
        // active state. Otherwise the name must contain the query and the group must be active.
        SearchRestriction restriction = NullRestrictionImpl.INSTANCE;
        if (!StringUtils.isBlank(query)) {
            restriction = Combine.allOf(
                    Restriction.on(GroupTermKeys.NAME).containing(query),
                    Restriction.on(GroupTermKeys.ACTIVE).exactlyMatching(true)
                    );
        }
        // Results start at index 0 and are capped at 50 groups.
        Query<com.atlassian.crowd.embedded.api.Group> crowdQuery = new GroupQuery<>(com.atlassian.crowd.embedded.api.Group.class,
                GroupType.GROUP, restriction, 0, 50);
        Iterable<com.atlassian.crowd.embedded.api.Group> result = crowdService.search(crowdQuery);
        List<GroupPickerObject> groups = StreamSupport.stream(result.spliterator(), false).map(g -> {
            GroupPickerObject group = new GroupPickerObject();
            // The group name is used for both groupId and name.
            group.setGroupId(g.getName());
            group.setName(g.getName());
            return group;
        }).collect(Collectors.toList());
        GroupUserPickerGroup gpg = new GroupUserPickerGroup();
        gpg.setGroups(groups);
        return gpg;
    }
}
