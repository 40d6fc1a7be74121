/*
 * Looks up the groups of a user, by user id or by profile, and runs a group picker search for a
 * query string; the search may fail with JiraClientException.
 */
package com.obvoto.atlassian.common.server.service;

import com.atlassian.sal.api.user.UserProfile;
import com.obvoto.atlassian.confluence.common.atlassian.model.Group;
import com.obvoto.atlassian.confluence.common.client.jira.model.GroupUserPickerGroup;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;

import java.util.List;

public interface GroupService {


    List<Group> getUserGroups(String userId);


    List<Group> getUserGroups(UserProfile user);


    GroupUserPickerGroup groupPicker(String query) throws JiraClientException;


}
