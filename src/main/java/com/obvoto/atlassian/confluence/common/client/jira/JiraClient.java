/*
 * Declares the operations used to read from and write to Jira, mostly on behalf of a given userId:
 * identity, fields and autocomplete, JQL search and counting, issues, epics, dashboards, service
 * desks, Insight objects, Xray statuses, properties, icons, changelogs, worklogs, licensing,
 * versions and raw support requests. Most methods return a CompletableFuture, while a few answer
 * synchronously. Paging comes in three styles: startAt/maxResults offsets, nextPageToken tokens,
 * and a page number. Search and bulk fetch take an Expand, whose getExpands stream names the extra
 * sections requested.
 */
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

public interface JiraClient {

    /**
     * Declares no checked exception, so any failure can only surface unchecked or through the
     * returned future. The same holds for every other method here without a throws clause.
     */
    CompletableFuture<MyselfResponse> myself(String userId);

    CompletableFuture<AutoCompleteResponse> autoCompleteData(String userId) throws JiraClientException;

    CompletableFuture<List<AutoCompleteResult>> autoCompleteSuggestions(String fieldName, String fieldValue, String userId) throws JiraClientException;

    CompletableFuture<List<Field>> fields(String userId) throws JiraClientException;

    /**
     * The two lists are passed side by side: numeric issue ids and JQL strings.
     */
    CompletableFuture<JqlMatchResponse> jqlMatch(List<Long> issueIds, List<String> jqls, String userId);

    /**
     * Both count methods take a single JQL string and yield an Integer. approximateCount is the
     * separate variant.
     */
    CompletableFuture<Integer> countIssues(String jql, String userId) throws JiraClientException;

    CompletableFuture<Integer> approximateCount(String jql, String userId) throws JiraClientException;

    /**
     * This is offset paging with primitive ints, so both startAt and maxResults are always
     * supplied. fieldIds and propertyIds choose what each returned issue carries.
     */
    CompletableFuture<SearchResults> search(String jql, Collection<String> fieldIds, Collection<String> propertyIds, Expand expand, int startAt,
                                            int maxResults, String userId) throws JiraClientException;

    /**
     * This is token paging. nextPageToken and the boxed maxResults may both be null, for example
     * on the first page.
     */
    CompletableFuture<SearchResults> searchIssuesJql(String jql, Collection<String> fieldIds, Collection<String> propertyIds, Expand expand, String nextPageToken,
                                                     Integer maxResults, String userId) throws JiraClientException;

    /**
     * Selects issues by explicit ids or keys rather than JQL, with the same field, property and
     * Expand selection. It has no paging parameters and no checked exception.
     */
    CompletableFuture<SearchResults> bulkFetchIssues(Collection<String> fieldIds, Collection<String> propertyIds, Collection<String> issueIdsOrKeys,
                                                     Expand expand, String userId);

    /**
     * Pages by a page number instead of offsets or tokens.
     */
    CompletableFuture<List<Team>> teams(String userId, int page) throws JiraClientException;

    /**
     * Unlike search, the expand choice arrives as a plain list of strings, not an Expand.
     */
    CompletableFuture<Issue> getIssue(String issueKey, List<String> expandFields, String userId) throws JiraClientException;

    /**
     * Returns the epic directly, so the caller blocks until it is available.
     */
    Epic getEpic(String epicIdOrKey, String userId) throws JiraClientException;

    /**
     * These group and user lookups answer directly rather than through a future.
     */
    List<Group> getGroups(List<String> groupIds) throws JiraClientException;

    /**
     * Answers synchronously, like getGroups.
     */
    List<Group> getUserGroups(String userId) throws JiraClientException;

    /**
     * Takes only the query text and no user id.
     */
    GroupUserPickerResult groupUserPicker(String query) throws JiraClientException;

    CompletableFuture<String> getConnectElementValue(String issueKey, String customFieldId, String userId) throws JiraClientException;

    /**
     * Dashboard ids are primitive longs, so a dashboard id is always supplied.
     */
    CompletableFuture<Dashboard> getDashboard(long dashboardId, String userId) throws JiraClientException;

    CompletableFuture<List<DashboardGadget>> getDashboardGadgets(long dashboardId, String userId) throws JiraClientException;

    /**
     * Lists the property keys of one dashboard item synchronously. A single property's value comes
     * back through getDashboardItemProperty as a future.
     */
    PropertyKeys getDashboardItemPropertyKeys(long dashboardId, long dashboardItemId, String userId) throws JiraClientException;

    CompletableFuture<EntityProperty> getDashboardItemProperty(long dashboardId, long dashboardItemId, String propertyKey, String userId) throws JiraClientException;

    CompletableFuture<List<Organization>> getOrganizations(String userId);

    CompletableFuture<List<ServiceDesk>> getServiceDesks(String userId);

    /**
     * Returns nothing and takes no user id, so there is no result to wait on or inspect.
     */
    void setAddonProperty(String propertyKey, String value);

    CompletableFuture<JiraInsightField> getInsightField(String workspaceId, String objectId, String userId);

    /**
     * Offset paging through startAt and maxResults.
     */
    CompletableFuture<JiraInsightFieldAqlResults> getInsightFields(String workspaceId, List<String> objectIds, String userId, int startAt, int maxResults);

    CompletableFuture<List<XrayTestStatus>> getXrayStatuses(String userId);

    CompletableFuture<Map<String, Object>> getIssueProperty(String issueKey, String propertyKey, String userId);

    /**
     * Looks filters up by name alone, with no user id.
     */
    CompletableFuture<List<JiraFilter>> searchFilter(String filterName);

    CompletableFuture<TimeTrackingOptions> getTimeTrackingOptions(String userId);

    /**
     * With two String arguments this overload is chosen. The overload below also says whether the
     * icon is fetched with the user's authentication.
     */
    CompletableFuture<MimeInputStream> getIcon(String url, String userId);

    /**
     * The boolean makes the authentication choice explicit.
     */
    CompletableFuture<MimeInputStream> getIcon(String url, String userId, boolean authenticated);

    /**
     * Takes no user id. The issue is identified by its key.
     */
    CompletableFuture<Changelog> getIssueChangelog(String issueKey, int startAt, int maxResults);

    /**
     * startedAfter and startedBefore are boxed Longs, so either may be null. Paging is by startAt and maxResults.
     */
    CompletableFuture<WorklogsResponse> getIssueWorklogs(String issueKey, Long startedAfter, Long startedBefore, int startAt, int maxResults);

    /**
     * Identified by a base URL rather than a user.
     */
    CompletableFuture<LicenseData> getLicenseData(String baseUrl);

    /**
     * The version id is a boxed Long.
     */
    CompletableFuture<Version> getVersion(Long versionId, String userId);

    CompletableFuture<List<IssueType>> getIssueTypes(String userId) throws JiraClientException;

    /**
     * The JQL and the Jira expression arrive as Strings. Offset paging; the variant below pages by
     * token instead and has no startAt.
     */
    CompletableFuture<ExpressionResult<Issue>> searchIssuesJqlExpressions(String userId, String jql, String expression, int startAt, int maxResults);

    /**
     * Pages by token. Unlike searchIssuesJql, maxResults here is a primitive int and must always
     * be given.
     */
    CompletableFuture<ExpressionResult<Issue>> searchIssuesJqlExpressionsEnhancedApi(String userId, String jql, String expression, String nextPageToken, int maxResults);

    /**
     * Sends a GET to an arbitrary Jira path and wraps the reply in a SupportResponse. The
     * SupportRequestTarget travels with the request.
     */
    CompletableFuture<SupportResponse> getJiraData(String path, String userId, SupportRequestTarget requestTarget);

    /**
     * Works like getJiraData but also carries a request body as a String.
     */
    CompletableFuture<SupportResponse> postJiraData(String path, String body, String userId, SupportRequestTarget requestTarget);
}
