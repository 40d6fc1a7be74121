/*
 * Implements the JiraClient contract for a Confluence server by sending Jira REST calls through
 * request helpers inherited from AbstractServerClient. Each call builds a path, a query map from
 * jsonMapperService and an optional JSON body, and names the decoded type with a TypeReference.
 * Most calls return a CompletableFuture, and several turn a null decoded body into an empty list
 * or zero. Issue searches, counts and JQL matching all go through one private POST search builder.
 * Group lookup reads the local user store instead, and icon loading fetches with or without
 * authentication depending on whether the URL sits under the primary Jira link.
 */
package com.obvoto.atlassian.confluence.server.client;

import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.applinks.api.application.jira.JiraApplicationType;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserProfile;
import com.atlassian.user.EntityException;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;
import com.atlassian.user.UserManager;
import com.atlassian.user.search.page.Pager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obvoto.atlassian.common.server.client.TypeReference;
import com.obvoto.atlassian.common.server.service.JsonMapperService;
import com.obvoto.atlassian.confluence.common.atlassian.model.Group;
import com.obvoto.atlassian.confluence.common.client.jira.ClientUtils;
import com.obvoto.atlassian.confluence.common.client.jira.Expand;
import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.AutoCompleteResponse;
import com.obvoto.atlassian.confluence.common.client.jira.model.AutoCompleteResult;
import com.obvoto.atlassian.confluence.common.client.jira.model.AutoCompleteResultWrapper;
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
import com.obvoto.atlassian.confluence.common.client.jira.model.JqlMatchItem;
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
import com.obvoto.atlassian.confluence.common.exception.InvalidJqlException;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;
import com.obvoto.atlassian.confluence.common.model.EntityProperty;
import com.obvoto.atlassian.confluence.common.model.support.SupportRequestTarget;
import com.obvoto.atlassian.confluence.common.model.support.SupportResponse;
import com.obvoto.atlassian.confluence.common.utils.JSONUtils;
import com.obvoto.atlassian.confluence.common.utils.JqlUtils;
import com.obvoto.atlassian.confluence.common.utils.UriUtils;
import com.obvoto.atlassian.confluence.server.service.NonAuthenticatedRequestService;
import com.obvoto.microapp.platform.common.async.AsyncUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@Singleton
public class JiraServerClient extends AbstractServerClient implements JiraClient {
    /**
     * Written to only when the group lookup catches an EntityException.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(JiraServerClient.class);
    /**
     * Strips wrapper layers from a failed search future, so an InvalidJqlException buried inside a
     * CompletionException can still be recognised.
     */
    private final AsyncUtils asyncUtils;
    /**
     * Local group store read by getUserGroups; every other call here goes over REST to Jira.
     */
    private final GroupManager groupManager;

    @Inject
    public JiraServerClient(
            ApplicationLinkService applicationLinkService,
            ClientUtils clientUtils,
            NonAuthenticatedRequestService nonAuthenticatedRequestService,
            UserManager userManager,
            com.atlassian.sal.api.user.UserManager userSalManager,
            AsyncUtils asyncUtils,
            GroupManager groupManager,
            JsonMapperService jsonMapperService
    ) {
        // The base class keeps these services, and the request methods below read them as
        // inherited fields (jsonMapperService, userSalManager, userManager,
        // applicationLinkService, nonAuthenticatedRequestService).
        super(applicationLinkService, clientUtils, jsonMapperService, nonAuthenticatedRequestService, userManager, userSalManager);
        this.asyncUtils = asyncUtils;
        this.groupManager = groupManager;
    }

    @Override
    public CompletableFuture<MyselfResponse> myself(String userId) {
        // An empty query map and a null body make a plain GET. The decoded profile is returned as
        // is, with no null check at this level.
        return makeAsyncRequest(
                "GET",
                "/rest/api/2/myself",
                jsonMapperService.createMultivaluedMap(),
                null,
                new TypeReference<MyselfResponse>() {
                },
                userId);
    }

    @Override
    public CompletableFuture<AutoCompleteResponse> autoCompleteData(String userId) throws JiraClientException {
        return makeAsyncRequest(
                "GET",
                "/rest/api/2/jql/autocompletedata",
                jsonMapperService.createMultivaluedMap(),
                null,
                new TypeReference<AutoCompleteResponse>() {
                },
                userId);
    }

    @Override
    public CompletableFuture<List<AutoCompleteResult>> autoCompleteSuggestions(String fieldName, String fieldValue, String userId) throws JiraClientException {
        MultivaluedMap<String, String> queryParams = jsonMapperService.createMultivaluedMap();
        queryParams.putSingle("fieldName", fieldName);
        // Null, empty and whitespace-only values are all sent as an empty string, so the parameter
        // is always present.
        queryParams.putSingle("fieldValue", StringUtils.isBlank(fieldValue) ? "" : fieldValue);
        CompletableFuture<AutoCompleteResultWrapper> autoCompleteResultWrapperFuture = makeAsyncRequest(
                "GET",
                "/rest/api/2/jql/autocompletedata/suggestions",
                queryParams,
                null,
                new TypeReference<AutoCompleteResultWrapper>() {
                },
                userId);
        // A null wrapper or a null or empty result list both become an empty list, so callers
        // never get null from this future.
        return autoCompleteResultWrapperFuture.thenApply(autoCompleteResultWrapper -> {
            if (autoCompleteResultWrapper != null && CollectionUtils.isNotEmpty(autoCompleteResultWrapper.getResults())) {
                return autoCompleteResultWrapper.getResults();
            }
            return Collections.emptyList();
        });
    }

    @Override
    public CompletableFuture<List<Field>> fields(String userId) throws JiraClientException {
        CompletableFuture<List<Field>> fieldsFuture = makeAsyncRequest(
                "GET",
                "/rest/api/2/field",
                jsonMapperService.createMultivaluedMap(),
                null,
                new TypeReference<List<Field>>() {
                },
                userId);
        // A null decoded body becomes an empty list so callers can iterate without checking.
        return fieldsFuture.thenApply(fields -> {
            if (fields == null) {
                return Collections.emptyList();
            } else {
                return fields;
            }
        });
    }

    @Override
    public CompletableFuture<JqlMatchResponse> jqlMatch(List<Long> issueIds, List<String> jqls, String userId) {
        // One search starts per JQL string, and all of them run at once rather than one after
        // another.
        CompletableFuture<JqlMatchItem>[] futures = jqls.stream()
                .map(jql -> jqlMatch(issueIds, jql, userId))
                .toArray(CompletableFuture[]::new);
        // allOf completes only when every search has finished, so the later join calls never wait.
        // Joining walks the array in order, so the matches keep the order of the given JQL list. A
        // search that fails with anything other than invalid JQL fails the whole response. An
        // empty JQL list gives a response with an empty match list.
        return CompletableFuture.allOf(futures)
                .thenApply(future -> Arrays.stream(futures).map(CompletableFuture::join).collect(Collectors.toList()))
                .thenApply(matchItems -> {
                    JqlMatchResponse response = new JqlMatchResponse();
                    response.setMatches(matchItems);
                    return response;
                });
    }

    /**
     * Builds one match item per JQL. It holds the ids of the given issues that the JQL selects, or
     * the server's error message when the JQL is invalid.
     */
    private CompletableFuture<JqlMatchItem> jqlMatch(List<Long> issueIds, String jql, String userId) {
        // Narrows the query to the given issue ids, so only those issues can match.
        String jqlWithIds = JqlUtils.limitJqlToSelectedIssueIds(jql, issueIds);
        // The page size equals the number of ids, because the narrowed query can return at most
        // that many issues. For example, 5 ids give maxResults 5. An empty field list makes
        // searchIssues request only "key". With no ids, maxResults is 0.
        return searchIssues(jqlWithIds, Collections.emptyList(), null, 0, issueIds.size(), userId)
                .thenApply(searchResults -> new JqlMatchItem(searchResults.getIssues().stream()
                        .map(Issue::getId)
                        .collect(Collectors.toList()), Collections.emptyList()))
                .exceptionally(e -> {
                    Throwable throwable = asyncUtils.unwrap(e);
                    // Invalid JQL becomes a normal item with no ids and the message, so one bad
                    // query does not fail the whole batch.
                    if (throwable instanceof InvalidJqlException) {
                        return new JqlMatchItem(Collections.emptyList(), Collections.singletonList(throwable.getMessage()));
                    } else if (e instanceof RuntimeException) {
                        throw (RuntimeException) e;
                    } else {
                        throw new CompletionException(e);
                    }
                });
    }

    @Override
    public CompletableFuture<Integer> countIssues(String jql, String userId) throws JiraClientException {
        // Asks for only the key field and zero rows, because only the total is read from the
        // result.
        CompletableFuture<SearchResults> searchResultsFuture = searchIssues(jql, Collections.singleton("key"), null, 0, 0, userId);
        return searchResultsFuture.thenApply(searchResults -> {
            // A null result counts as 0 matches.
            if (searchResults != null) {
                return searchResults.getTotal();
            } else {
                return 0;
            }
        });
    }

    @Override
    public CompletableFuture<Integer> approximateCount(String jql, String userId) throws JiraClientException {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<SearchResults> search(String jql, Collection<String> fieldIds, Collection<String> propertyIds, Expand expand, int startAt, int maxResults, String userId) throws JiraClientException {
        // Goes through the shared POST search. startAt and maxResults page through the matches.
        return searchIssues(jql, fieldIds, expand, startAt, maxResults, userId);
    }

    @Override
    public CompletableFuture<SearchResults> searchIssuesJql(String jql, Collection<String> fieldIds, Collection<String> propertyIds, Expand expand, String nextPageToken, Integer maxResults, String userId) throws JiraClientException {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<SearchResults> bulkFetchIssues(final Collection<String> fieldIds,
                                                            final Collection<String> propertyIds,
                                                            final Collection<String> issueIdsOrKeys,
                                                            final Expand expand,
                                                            final String userId) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<List<Team>> teams(String userId, int page) throws JiraClientException {
        MultivaluedMap<String, String> queryParams = jsonMapperService.createMultivaluedMap();
        // The page number is sent as a decimal string, for example page 2 becomes "2".
        queryParams.add("page", String.valueOf(page));
        CompletableFuture<List<Team>> teamsFuture = makeAsyncRequest(
                "GET",
                "/rest/teams-api/1.0/team",
                queryParams,
                null,
                new TypeReference<List<Team>>() {
                },
                userId);
        // A null decoded body becomes an empty list.
        return teamsFuture.thenApply(teams -> {
            if (teams == null) {
                return Collections.emptyList();
            } else {
                return teams;
            }
        });
    }

    @Override
    public CompletableFuture<Issue> getIssue(String issueKey, List<String> expandFields, String userId) throws JiraClientException {
        MultivaluedMap<String, String> queryParams = jsonMapperService.createMultivaluedMap();
        // The requested fields are joined with commas, for example ["summary","status"] becomes
        // "summary,status". A null list sends no fields parameter at all.
        if (expandFields != null) {
            queryParams.add("fields", String.join(",", expandFields));
        }
        return makeAsyncRequest(
                "GET",
                "/rest/api/2/issue/" + issueKey,
                queryParams,
                null,
                new TypeReference<Issue>() {
                },
                userId);
    }

    @Override
    public Epic getEpic(String epicIdOrKey, String userId) throws JiraClientException {
        MultivaluedMap<String, String> queryParams = jsonMapperService.createMultivaluedMap();
        return makeRequest(
                "GET",
                "/rest/agile/1.0/epic/" + epicIdOrKey,
                queryParams,
                null,
                new TypeReference<Epic>() {
                },
                userId);
    }

    @Override
    public CompletableFuture<String> getConnectElementValue(String issueKey, String customFieldId, String userId) {
        MultivaluedMap<String, String> queryParams = jsonMapperService.createMultivaluedMap();
        // The path is built from the issue key and custom field id followed by "/VIEW", and the
        // response body is decoded as a String.
        return makeAsyncRequest(
                "GET",
                "/rest/elements-connect/2.0/nFeed/field/render/" + issueKey + "/" + customFieldId + "/VIEW",
                queryParams,
                null,
                new TypeReference<String>() {
                },
                userId);
    }

    @Override
    public List<Group> getGroups(List<String> groupIds) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public List<Group> getUserGroups(final String userId) {
        try {
            // Turns the user key into a profile, the profile's username into a local User, and
            // then gets that user's groups from the group manager.
            final UserProfile userProfile = userSalManager.getUserProfile(new UserKey(userId));
            final User atlassianUser = userManager.getUser(userProfile.getUsername());
            final Pager<com.atlassian.user.Group> pager = groupManager.getGroups(atlassianUser);
            // The pager is only iterable, so it is wrapped in a sequential stream to map each
            // group.
            return StreamSupport.stream(pager.spliterator(), false)
                    .map(g -> {
                        // Id and name are both set to the lowercased group name, for example
                        // "Jira-Admins" becomes "jira-admins" for both.
                        final String groupNameLowerCase = g.getName().toLowerCase();
                        final Group group = new Group();
                        group.setGroupId(groupNameLowerCase);
                        group.setName(groupNameLowerCase);
                        return group;
                    })
                    .collect(Collectors.toList());
        } catch (final EntityException e) {
            // On a user-store failure the error is logged and null is returned instead of a list,
            // so callers must handle null.
            LOGGER.error("An error occurred when retrieving user groups data", e);
            return null;
        }
    }

    @Override
    public GroupUserPickerResult groupUserPicker(String query) throws JiraClientException {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<Dashboard> getDashboard(long dashboardId, String userId) throws JiraClientException {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<List<DashboardGadget>> getDashboardGadgets(long dashboardId, String userId) throws JiraClientException {
        throw new NotImplementedException((String) null);
    }

    @Override
    public PropertyKeys getDashboardItemPropertyKeys(long dashboardId, long dashboardItemId, String userId) throws JiraClientException {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<EntityProperty> getDashboardItemProperty(long dashboardId, long dashboardItemId, String propertyKey, String userId) throws JiraClientException {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<List<Organization>> getOrganizations(final String userId) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<List<ServiceDesk>> getServiceDesks(final String userId) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public void setAddonProperty(final String propertyKey, final String value) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<JiraInsightField> getInsightField(final String workspaceId, final String objectId, final String userId) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<JiraInsightFieldAqlResults> getInsightFields(String workspaceId, List<String> objectIds, final String userId, final int startAt, final int maxResults) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<List<XrayTestStatus>> getXrayStatuses(final String userId) {
        MultivaluedMap<String, String> queryParams = jsonMapperService.createMultivaluedMap();
        return makeAsyncRequest(
                "GET",
                "/rest/raven/1.0/api/settings/teststatuses",
                queryParams,
                null,
                new TypeReference<List<XrayTestStatus>>() {
                },
                userId);
    }

    @Override
    public CompletableFuture<Map<String, Object>> getIssueProperty(String issueKey, String propertyKey, String userId) {
        MultivaluedMap<String, String> queryParams = jsonMapperService.createMultivaluedMap();
        // The property value is decoded as a generic map, because its shape depends on the
        // property key.
        return makeAsyncRequest(
                "GET",
                "/rest/api/2/issue/" + issueKey + "/properties/" + propertyKey,
                queryParams,
                null,
                new TypeReference<Map<String, Object>>() {
                },
                userId);
    }

    @Override
    public CompletableFuture<List<JiraFilter>> searchFilter(String filterName) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<TimeTrackingOptions> getTimeTrackingOptions(final String userId) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<MimeInputStream> getIcon(final String url,
                                                      final String userId,
                                                      final boolean authenticated) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<Changelog> getIssueChangelog(String issueKey, int startAt, int maxResults) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<LicenseData> getLicenseData(String appKey) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<WorklogsResponse> getIssueWorklogs(String issueKey, Long startedAfter, Long startedBefore, int startAt, int maxResults) {
        MultivaluedMap<String, String> queryParams = jsonMapperService.createMultivaluedMap();
        // Paging values are sent as decimal strings, for example startAt 0 and maxResults 50
        // become "0" and "50".
        queryParams.add("startAt", startAt + "");
        queryParams.add("maxResults", maxResults + "");

        // Passes null as the user id, unlike the other calls here that forward the caller's id.
        return makeAsyncRequest(
                "GET",
                "/rest/api/2/issue/" + issueKey + "/worklog",
                queryParams,
                null,
                new TypeReference<WorklogsResponse>() {
                },
                null);
    }

    @Override
    public CompletableFuture<MimeInputStream> getIcon(String url, String userId) {
        // Copies each query parameter of the URL, with all of its values, into the request map, so
        // they are sent separately from the path.
        MultivaluedMap<String, String> queryParams = jsonMapperService.createMultivaluedMap();
        for (final Map.Entry<String, String[]> entry : UriUtils.createQueryParams(url).entrySet()) {
            queryParams.put(entry.getKey(), Arrays.asList(entry.getValue()));
        }
        // The request path has its query string removed, because the parameters now travel in the
        // map.
        String urlWithoutQueryParams = UriUtils.getUrlWithoutQueryParams(url);

        // only URLs on the linked Jira instance are loaded with authentication
        final ApplicationLink applicationLink = applicationLinkService.getPrimaryApplicationLink(JiraApplicationType.class);
        // Strips any trailing slash and appends exactly one, so display URLs ending in "jira" and
        // in "jira/" both become "jira/". With no primary Jira link the value is null and every
        // icon is fetched without authentication.
        final String displayUrl = applicationLink == null ? null
                : StringUtils.removeEnd(applicationLink.getDisplayUrl().toString(), "/") + "/";
        // The trailing slash stops a sibling prefix from matching. For example, with base
        // "x/jira/", the icon "x/jira2/a.png" does not match and goes to the anonymous branch.
        if (displayUrl != null && url.startsWith(displayUrl)) {
            // An icon under the linked Jira is fetched through the authenticated helper on behalf
            // of userId.
            return makeAsyncRequest(
                    "GET",
                    urlWithoutQueryParams,
                    queryParams,
                    null,
                    new TypeReference<MimeInputStream>() {
                    },
                    userId);
        } else {
            // Any other URL is fetched through the anonymous request service, so no user
            // credentials are attached.
            return nonAuthenticatedRequestService.makeAsyncRequest(
                    "GET",
                    urlWithoutQueryParams,
                    queryParams,
                    null,
                    new TypeReference<MimeInputStream>() {
                    });
        }
    }

    @Override
    public CompletableFuture<Version> getVersion(Long versionId, String userId) {
        MultivaluedMap<String, String> queryParams = jsonMapperService.createMultivaluedMap();
        return makeAsyncRequest(
                "GET",
                "/rest/api/2/version/" + versionId,
                queryParams,
                null,
                new TypeReference<Version>() {
                },
                userId);
    }

    @Override
    public CompletableFuture<List<IssueType>> getIssueTypes(final String userId) throws JiraClientException {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<ExpressionResult<Issue>> searchIssuesJqlExpressions(final String userId, final String jql, final String expression, final int startAt,
                                                                                 final int maxResults) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<ExpressionResult<Issue>> searchIssuesJqlExpressionsEnhancedApi(final String userId, final String jql, final String expression,
                                                                                            final String nextPageToken,
                                                                                            final int maxResults) {
        throw new NotImplementedException((String) null);
    }

    private CompletableFuture<SearchResults> searchIssues(String jql, Collection<String> fieldIds, Expand expand, int startAt, int maxResults, String userId) throws JiraClientException {
        // Builds the JSON body for a POST search: fields, optional expand, paging and the JQL.
        JsonObject json = new JsonObject();
        // Expand options are sent only when explicit fields are requested. With an empty field
        // list, expand is ignored.
        if (CollectionUtils.isNotEmpty(fieldIds)) {
            if (expand != null) {
                JsonArray expandJson = new JsonArray();
                expand.getExpands().map(JsonPrimitive::new).forEach(expandJson::add);
                json.add("expand", expandJson);
            }
            json.add("fields", JSONUtils.toJsonArray(fieldIds));
        } else {
            // With no fields requested, only "key" is asked for, which keeps the response small.
            json.add("fields", JSONUtils.toJsonArray(Collections.singletonList("key")));
        }

        // startAt and maxResults go into the body as numbers, not as query parameters.
        json.add("startAt", new JsonPrimitive(startAt));
        json.add("maxResults", new JsonPrimitive(maxResults));
        json.add("jql", new JsonPrimitive(jql));
        // The JQL is passed again as the last argument of the request, in addition to appearing in
        // the body.
        return makeAsyncRequest(
                "POST",
                "/rest/api/2/search",
                jsonMapperService.createMultivaluedMap(),
                json,
                new TypeReference<SearchResults>() {
                },
                userId,
                jql);
    }

    @Override
    public CompletableFuture<SupportResponse> getJiraData(String path, String userId, SupportRequestTarget requestTarget) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<SupportResponse> postJiraData(String path, String body, String userId, SupportRequestTarget requestTarget) {
        throw new NotImplementedException((String) null);
    }
}
