/*
 * Narrows a JQL query to the Jira Service Management portal requests the current user may see;
 * request makers extend this class to share that logic. When the user has no portal permission,
 * restrictJqlToJsmPortalPermissions returns the JQL unchanged. Otherwise it collects clauses for
 * text, resolution, visibility and projects, joins them with AND and appends them through
 * paramsHelper.addFilter. Along the way it stores the configured organizations and projects in
 * fields that subclasses can read. It blocks on the portal service futures and throws a 403
 * JiraClientHttpException when none of the configured organizations or projects belong to the
 * user.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.exception.JiraClientHttpException;
import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.JsmFilterParticipant;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.async.AsyncUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class CommonRequestMaker {

    protected final AsyncUtils asyncUtils;
    protected final JsmPortalService jsmPortalService;
    protected final JiraFieldService jiraFieldService;
    protected final JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService;
    protected final UserService userService;
    protected final ParamsHelper paramsHelper;

    /**
     * Reassigned on every restricted call, so these hold the values from the last call. They stay
     * null until a call is made with portal permission.
     */
    protected Set<String> jsmOrganizations;
    protected Set<Long> jsmProjects;

    public CommonRequestMaker(
            AsyncUtils asyncUtils,
            JsmPortalService jsmPortalService,
            JiraFieldService jiraFieldService,
            JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
            UserService userService,
            ParamsHelper paramsHelper) {
        this.asyncUtils = asyncUtils;
        this.jsmPortalService = jsmPortalService;
        this.jiraFieldService = jiraFieldService;
        this.jsmPortalProjectPermissionsService = jsmPortalProjectPermissionsService;
        this.userService = userService;
        this.paramsHelper = paramsHelper;
    }

    /**
     * The jsmFilter argument may be null. In that case only the default visibility clause and the
     * organization and project clauses apply.
     */
    protected String restrictJqlToJsmPortalPermissions(String jql, JsmFilter jsmFilter) {
        if (jsmPortalProjectPermissionsService.hasJsmPortalUserPermission()) {
            // Default visibility: the user reported the request or is a participant in it. For
            // example, user key u1 and clause name P give (reporter = "u1" OR "P" IN ("u1")). The key
            // is inserted as a quoted JQL string.
            String participantFilter = String.format("(reporter = \"%s\" OR \"%s\" IN (\"%s\"))",
                    userService.getCurrentUserKey(),
                    jiraFieldService.getRequestParticipantsClauseName(), userService.getCurrentUserKey());

            // When permission holds, this list always receives the visibility clause, so the
            // AND-joined filter is never empty.
            List<String> filter = new LinkedList<>();
            if (jsmFilter != null) {
                if (StringUtils.isNotBlank(jsmFilter.getText())) {
                    // escape backslashes and quotes so the text stays inside the JQL string literal
                    String escapedText = jsmFilter.getText().replace("\\", "\\\\").replace("\"", "\\\"");
                    filter.add(String.format("text ~ \"%s\"", escapedText));
                }
                if (jsmFilter.getStatus() != null) {
                    // Any status other than OPEN or CLOSED adds no resolution clause.
                    switch (jsmFilter.getStatus()) {
                        case OPEN: {
                            filter.add("resolution IS EMPTY");
                            break;
                        }
                        case CLOSED: {
                            filter.add("resolution IS NOT EMPTY");
                            break;
                        }
                    }
                }
                if (jsmFilter.getParticipant() != null) {
                    // ME narrows visibility to requests the user reported, and PARTICIPANT narrows
                    // it to requests the user participates in. Any other value, such as ANYONE,
                    // keeps the default OR of both.
                    switch (jsmFilter.getParticipant()) {
                        case ME:
                            participantFilter = String.format("reporter = \"%s\"", userService.getCurrentUserKey());
                            break;
                        case PARTICIPANT:
                            participantFilter = String.format("\"%s\" IN (\"%s\")",
                                    jiraFieldService.getRequestParticipantsClauseName(),
                                    userService.getCurrentUserKey());
                            break;
                    }
                }
            }

            String organizationsFilter = null;
            jsmOrganizations = jsmPortalProjectPermissionsService.getOrganizations();
            if (CollectionUtils.isNotEmpty(jsmOrganizations)) {
                // Blocks until the user's organization ids are known.
                List<String> userOrganizations = asyncUtils.runSynchronously(
                        jsmPortalService.getOrganizationIds(userService.getCurrentUserKey()));
                // Keeps only the configured organizations that the user belongs to. If nothing is
                // configured, no organization clause is built and this step is skipped.
                Set<String> filteredOrganizations = jsmOrganizations
                        .stream()
                        .filter(userOrganizations::contains)
                        .collect(Collectors.toSet());
                if (CollectionUtils.isEmpty(filteredOrganizations)) {
                    throw new JiraClientHttpException(403,
                            "No organizations configured in the shared dashboard are permitted for current user");
                }
                // The organization clause widens visibility with OR. It is added only when no
                // narrower participant choice was made, so that ME or PARTICIPANT keep their
                // meaning.
                if (jsmFilter == null
                        || jsmFilter.getParticipant() == null
                        || jsmFilter.getParticipant() == JsmFilterParticipant.ANYONE) {
                    // The organization ids are joined without quotes. For example, ids 1 and 2
                    // become "O" IN (1,2).
                    organizationsFilter = String.format("\"%s\" IN (%s)",
                            jiraFieldService.getOrganizationsClauseName(), String.join(",", filteredOrganizations));
                }
            }
            // For example, (reporter = "u1" OR "P" IN ("u1")) combined with organizations 1 and 2
            // gives ((reporter = "u1" OR "P" IN ("u1")) OR "O" IN (1,2)). The order of the ids follows
            // set iteration.
            filter.add(StringUtils.isBlank(organizationsFilter)
                    ? participantFilter
                    : String.format("(%s OR %s)", participantFilter, organizationsFilter));

            // Projects follow the same pattern as organizations. An empty configured set adds no
            // project clause, and a non-empty set that shares nothing with the user's service
            // desks is refused with 403.
            jsmProjects = jsmPortalProjectPermissionsService.getProjects();
            if (CollectionUtils.isNotEmpty(jsmProjects)) {
                List<Long> userServiceDesks = asyncUtils.runSynchronously(
                        jsmPortalService.getServiceDesksProjectIds(userService.getCurrentUserKey())
                );
                Set<Long> filteredProjects = new HashSet<>(jsmProjects);
                // For example, configured projects {10, 20} and user service desks [20, 30] leave
                // {20}.
                filteredProjects.retainAll(userServiceDesks);
                if (filteredProjects.isEmpty()) {
                    throw new JiraClientHttpException(403,
                            "No projects configured in the shared dashboard permitted for current user");
                }
                // For example, {10, 20} becomes (project = 10 OR project = 20), with the order
                // following set iteration.
                filter.add(filteredProjects
                        .stream()
                        .map(project -> String.format("project = %s", project))
                        .collect(Collectors.joining(" OR ", "(", ")")));
            }
            // For example, with text x and status OPEN this appends text ~ "x" AND resolution IS
            // EMPTY AND (reporter = "u1" OR "P" IN ("u1")) to the given JQL.
            return paramsHelper.addFilter(jql, String.join(" AND ", filter));
        }
        return jql;
    }

}
