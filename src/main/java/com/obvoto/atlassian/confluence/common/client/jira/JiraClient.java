package com.obvoto.atlassian.confluence.common.client.jira;

import com.obvoto.atlassian.confluence.common.atlassian.model.Group;
import com.obvoto.atlassian.confluence.common.client.jira.model.AutoCompleteResponse;
import com.obvoto.atlassian.confluence.common.client.jira.model.AutoCompleteResult;
import com.obvoto.atlassian.confluence.common.client.jira.model.Changelog;
import com.obvoto.atlassian.confluence.common.client.jira.model.Dashboard;
import com.obvoto.atlassian.confluence.common.client.jira.model.DashboardGadget;
import com.obvoto.atlassian.confluence.common.client.jira.model.Epic;
import com.obvoto.atlassian.confluence.common.client.jira.model.Field;
import com.obvoto.atlassian.confluence.common.client.jira.model.GroupUserPickerResult;
import com.obvoto.atlassian.confluence.common.client.jira.model.Issue;
import com.obvoto.atlassian.confluence.common.client.jira.model.IssueType;
import com.obvoto.atlassian.confluence.common.client.jira.model.JiraFilter;
import com.obvoto.atlassian.confluence.common.client.jira.model.JiraInsightField;
import com.obvoto.atlassian.confluence.common.client.jira.model.JiraInsightFieldAqlResults;
import com.obvoto.atlassian.confluence.common.client.jira.model.JqlMatchResponse;
import com.obvoto.atlassian.confluence.common.client.jira.model.LicenseData;
import com.obvoto.atlassian.confluence.common.client.jira.model.MimeInputStream;
import com.obvoto.atlassian.confluence.common.client.jira.model.MyselfResponse;
import com.obvoto.atlassian.confluence.common.client.jira.model.Organization;
import com.obvoto.atlassian.confluence.common.client.jira.model.PropertyKeys;
import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.client.jira.model.ServiceDesk;
import com.obvoto.atlassian.confluence.common.client.jira.model.Team;
import com.obvoto.atlassian.confluence.common.client.jira.model.TimeTrackingOptions;
import com.obvoto.atlassian.confluence.common.client.jira.model.Version;
import com.obvoto.atlassian.confluence.common.client.jira.model.WorklogsResponse;
import com.obvoto.atlassian.confluence.common.client.jira.model.XrayTestStatus;
import com.obvoto.atlassian.confluence.common.client.jira.model.expressions.ExpressionResult;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;
import com.obvoto.atlassian.confluence.common.model.EntityProperty;
import com.obvoto.atlassian.confluence.common.model.support.SupportRequestTarget;
import com.obvoto.atlassian.confluence.common.model.support.SupportResponse;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Most methods return a CompletableFuture. The rest return their result directly, so the caller
 * waits for it. A declared JiraClientException is raised by the call itself, before any future is
 * handed back.
 */
public interface JiraClient {

    CompletableFuture<MyselfResponse> myself(String baseUrl);

    CompletableFuture<AutoCompleteResponse> autoCompleteData(String baseUrl) throws JiraClientException;

    CompletableFuture<List<AutoCompleteResult>> autoCompleteSuggestions(String fieldName, String fieldValue, String baseUrl) throws JiraClientException;

    CompletableFuture<List<Field>> fields(String baseUrl) throws JiraClientException;

    CompletableFuture<JqlMatchResponse> jqlMatch(List<Long> issueIds, List<String> jqls, String baseUrl);

    CompletableFuture<Integer> countIssues(String jql, String baseUrl) throws JiraClientException;

    CompletableFuture<Integer> approximateCount(String jql, String baseUrl) throws JiraClientException;

    /**
     * Offset paging: startAt is the index of the first result and maxResults the page size.
     */
    CompletableFuture<SearchResults> search(String jql, Collection<String> fieldKeys, Collection<String> expands, Expand expand, int startAt,
                                            int maxResults, String baseUrl) throws JiraClientException;

    /**
     * Token paging: pass the token from the previous page. maxResults is a boxed Integer here, so
     * unlike search it can be null.
     */
    CompletableFuture<SearchResults> searchIssuesJql(String jql, Collection<String> fieldKeys, Collection<String> expands, Expand expand, String nextPageToken,
                                                     Integer maxResults, String baseUrl) throws JiraClientException;

    /**
     * Declares no JiraClientException, unlike search and searchIssuesJql.
     */
    CompletableFuture<SearchResults> bulkFetchIssues(Collection<String> issueIds, Collection<String> fieldKeys, Collection<String> expands,
                                                     Expand expand, String baseUrl);

    CompletableFuture<List<Team>> teams(String baseUrl, int orgId) throws JiraClientException;

    CompletableFuture<Issue> getIssue(String issueKey, List<String> fields, String baseUrl) throws JiraClientException;

    Epic getEpic(String epicKey, String baseUrl) throws JiraClientException;

    /**
     * These group and user lookups take no baseUrl, unlike most methods here.
     */
    List<Group> getGroups(List<String> groupNames) throws JiraClientException;

    List<Group> getUserGroups(String accountId) throws JiraClientException;

    GroupUserPickerResult groupUserPicker(String query) throws JiraClientException;

    CompletableFuture<String> getConnectElementValue(String applicationKey, String elementName, String baseUrl) throws JiraClientException;

    CompletableFuture<Dashboard> getDashboard(long dashboardId, String baseUrl) throws JiraClientException;

    CompletableFuture<List<DashboardGadget>> getDashboardGadgets(long dashboardId, String baseUrl) throws JiraClientException;

    PropertyKeys getDashboardItemPropertyKeys(long dashboardId, long itemId, String baseUrl) throws JiraClientException;

    CompletableFuture<EntityProperty> getDashboardItemProperty(long dashboardId, long itemId, String propertyKey, String baseUrl) throws JiraClientException;

    CompletableFuture<List<Organization>> getOrganizations(String baseUrl);

    CompletableFuture<List<ServiceDesk>> getServiceDesks(String baseUrl);

    /**
     * Returns nothing, so the caller has no result to check.
     */
    void setAddonProperty(String addonKey, String propertyKey);

    CompletableFuture<JiraInsightField> getInsightField(String fieldId, String objectId, String baseUrl);

    /**
     * Offset paging through startAt. There is no page-size parameter.
     */
    CompletableFuture<JiraInsightFieldAqlResults> getInsightFields(String aql, List<String> fields, String baseUrl, int gcrFieldId, int startAt);

    CompletableFuture<List<XrayTestStatus>> getXrayStatuses(String baseUrl);

    CompletableFuture<Map<String, Object>> getIssueProperty(String issueKey, String propertyKey, String baseUrl);

    CompletableFuture<List<JiraFilter>> searchFilter(String baseUrl);

    CompletableFuture<TimeTrackingOptions> getTimeTrackingOptions(String baseUrl);

    /**
     * With two String arguments this overload is chosen: the internal base URL goes first. The
     * overload below takes the resolved icon URL first and needs the boolean.
     */
    CompletableFuture<MimeInputStream> getIcon(String internalBaseUrl, String baseUrl);

    CompletableFuture<MimeInputStream> getIcon(String resolvedIconUrl, String externalBaseUrl, boolean isServerVersion10);

    /**
     * Takes no baseUrl. The issue is identified by a String id.
     */
    CompletableFuture<Changelog> getIssueChangelog(String issueId, int startAt, int maxResults);

    /**
     * since and until are boxed Longs, so either may be null. Paging is by startAt and maxResults.
     */
    CompletableFuture<WorklogsResponse> getIssueWorklogs(String issueId, Long since, Long until, int startAt, int maxResults);

    CompletableFuture<LicenseData> getLicenseData(String baseUrl);

    CompletableFuture<Version> getVersion(Long versionId, String baseAgentUrl);

    CompletableFuture<List<IssueType>> getIssueTypes(String baseUrl) throws JiraClientException;

    /**
     * Issue keys arrive as one String. Offset paging; the variant below pages by token instead and
     * has no startAt.
     */
    CompletableFuture<ExpressionResult<Issue>> searchIssuesJqlExpressions(String issueKeys, String expand, String baseUrl, int startAt, int maxResults);

    CompletableFuture<ExpressionResult<Issue>> searchIssuesJqlExpressionsEnhancedApi(String issueKeys, String expand, String nextPageToken, String baseUrl, int maxResults);

    CompletableFuture<SupportResponse> getJiraData(String path, String jiraBaseUrl, SupportRequestTarget target);

    CompletableFuture<SupportResponse> postJiraData(String path, String bodyData, String jiraBaseUrl, SupportRequestTarget target);
}
