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
     * Three overloads: request only, with an RSA integration flag, or with a parameter map passed
     * separately.
     */
    boolean validateRequest(HttpServletRequest request);

    boolean validateRequest(HttpServletRequest request, boolean isRsaIntegration);

    boolean validateRequest(HttpServletRequest request, Map<String, String[]> body);

    /**
     * The create methods build URLs as strings without fetching. getIcon, getElementsConnect and
     * getVersion fetch asynchronously.
     */
    String createSignedIconUrl(String iconPath, String apiUrl);

    /**
     * Takes a signed URL, such as one built by createSignedIconUrl.
     */
    CompletableFuture<MimeInputStream> getIcon(String signedUrl);

    String createSignedElementsConnectUrl(String componentType, String issueKey, String apiUrl);

    CompletableFuture<String> getElementsConnect(String componentType, String issueKey, String apiUrl);

    String createSignedInsightFieldUrl(String iconPath, String locale, String apiUrl);

    String createSignedBulkInsightFieldUrl(String workspaceId, String userId);

    SignedInsightObject createSignedInsightObject(String workspaceId, String objectId, String userId);

    String createGetIssueChangelogFieldUrl(String key, Set<String> fieldIds, String apiUrl);

    String createGetWorklogsFieldUrl(String key, Long currentUserId, Long timeEstimateFieldId, String apiUrl);

    String createTempoWorklogsUrl(List<Long> issueIds, String locale, String currencyCode, boolean showCost, String apiUrl);

    String createTempoWorklogsExtendedUrl(List<Long> issueIds, String locale, String currencyCode, boolean showCost, String apiUrl);

    String createTempoAccountsUrl(List<Long> issueIds, Boolean showHierarchy, String apiUrl);

    /**
     * Unlike most builders here, this takes the base URL first and no apiUrl.
     */
    String createUserUrl(String jiraBaseUrl, String key);

    /**
     * Takes no base URL or apiUrl parameter at all.
     */
    String createMembershipUrl(Set<String> userIds, String key);

    String createSignedVersionUrl(Long id, String apiUrl);

    CompletableFuture<Version> getVersion(Long id);

    /**
     * Returns a plain String, not a future, so it completes before returning.
     */
    String getJqlCountIssues(String url, String jql);
}
