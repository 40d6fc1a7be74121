/*
 * Validates incoming servlet requests and builds URLs, most of them signed, for icons, field
 * values, insight objects, changelogs, worklogs, accounts, users, memberships and versions, each
 * tied to a user id. Three methods fetch data themselves and return futures: getIcon,
 * getElementsConnect and getVersion.
 */
package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.client.jira.model.MimeInputStream;
import com.obvoto.atlassian.confluence.common.client.jira.model.Version;
import com.obvoto.atlassian.confluence.common.model.signed.SignedInsightObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.servlet.http.HttpServletRequest;

public interface ExternalDataService {
    /**
     * Three overloads: request only, with a flag for the fingerprint check, or with a parameter map
     * passed separately.
     */
    boolean validateRequest(HttpServletRequest request);

    boolean validateRequest(HttpServletRequest request, boolean checkFingerPrint);

    boolean validateRequest(HttpServletRequest request, Map<String, String[]> bodyParams);

    String createSignedIconUrl(String iconUrl, String userId);

    /**
     * Takes the icon URL that a URL built by createSignedIconUrl carries.
     */
    CompletableFuture<MimeInputStream> getIcon(String url);

    /**
     * getElementsConnect takes the same issue key, field id and user id but returns the value as a
     * future rather than a URL.
     */
    String createSignedElementsConnectUrl(String issueKey, String customFieldId, String userId);

    CompletableFuture<String> getElementsConnect(String issueKey, String customFieldId, String userId);

    String createSignedInsightFieldUrl(String workspaceId, String objectId, String userId);

    String createSignedBulkInsightFieldUrl(String workspaceId, String userId);

    /**
     * Unlike its URL siblings, this returns a SignedInsightObject rather than a String.
     */
    SignedInsightObject createSignedInsightObject(String workspaceId, String objectId, String userId);

    String createGetIssueChangelogFieldUrl(String issueKey, Set<String> fieldIds, String userId);

    /**
     * startedAfter and startedBefore are boxed Long, so null can reach implementations.
     */
    String createGetWorklogsFieldUrl(String issueKey, Long startedAfter, Long startedBefore, String userId);

    /**
     * Takes the same arguments as createTempoWorklogsExtendedUrl, with the dates passed as
     * strings.
     */
    String createTempoWorklogsUrl(List<Long> issueIds, String fromDate, String toDate, boolean includeAuthor, String userId);

    String createTempoWorklogsExtendedUrl(List<Long> issueIds, String fromDate, String toDate, boolean includeAuthor, String userId);

    /**
     * includeLead is boxed and may be null, unlike the primitive includeAuthor of the worklog
     * URLs.
     */
    String createTempoAccountsUrl(List<Long> tempAccountIds, Boolean includeLead, String userId);

    String createUserUrl(String accountId, String userId);

    String createMembershipUrl(Set<String> accountIds, String userId);

    String createSignedVersionUrl(Long versionId, String userId);

    CompletableFuture<Version> getVersion(Long versionId);

    /**
     * Returns a String directly, with no future.
     */
    String getJqlCountIssues(String jql, String userId);
}
