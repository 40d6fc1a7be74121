/*
 * Runs JQL searches through Jira expressions built together with parent hierarchy settings, and
 * turns the expression response into a SearchResults. Each search first builds a
 * JiraExpressionInput from the JQL, the requested fields, properties, parent hierarchies and
 * expand. It then sends that input's JQL and expression to JiraClient, renames the returned
 * properties and copies the paging meta. One variant pages by startAt, and the other pages by
 * nextPageToken against the enhanced search API. A LaunchDarkly flag decides whether the generated
 * expression is returned with the results.
 */
package com.obvoto.atlassian.confluence.common.service.v2.impl;

import com.obvoto.atlassian.confluence.common.client.jira.Expand;
import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.Issue;
import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.client.jira.model.expressions.MetaJql;
import com.obvoto.atlassian.confluence.common.model.LaunchDarklyFeatureFlags;
import com.obvoto.atlassian.confluence.common.model.customchart.ParentHierarchyParams;
import com.obvoto.atlassian.confluence.common.service.IssueTypeHierarchyService;
import com.obvoto.atlassian.confluence.common.service.LaunchDarklyService;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class IssueTypeHierarchyServiceImpl implements IssueTypeHierarchyService {
    public static final int MAX_RESULTS = 100;

    private final JiraClient jiraClient;
    private final ParamsHelper paramsHelper;
    private final LaunchDarklyService launchDarklyService;

    @Inject
    public IssueTypeHierarchyServiceImpl(JiraClient jiraClient, ParamsHelper paramsHelper, LaunchDarklyService launchDarklyService) {
        this.jiraClient = jiraClient;
        this.paramsHelper = paramsHelper;
        this.launchDarklyService = launchDarklyService;
    }

    /**
     * A missing params object counts as no hierarchy, the same as useHierarchy being false.
     */
    @Override
    public boolean isParentHierarchy(ParentHierarchyParams parentHierarchy) {
        return parentHierarchy != null && parentHierarchy.isUseHierarchy();
    }

    @Override
    public CompletableFuture<SearchResults> searchWithParents(String jql, List<ParentHierarchyParams> parentHierarchies,
                                                              int startAt, int maxResults, String userId) {
        // Convenience overload with no extra fields or properties (null) and an empty Expand,
        // paging by startAt.
        return searchWithParents(jql, parentHierarchies, null, null, Expand.create(), startAt, maxResults, userId);
    }

    @Override
    public CompletableFuture<SearchResults> searchWithParents(String jql, List<ParentHierarchyParams> parentHierarchies,
                                                              String nextPageToken, int maxResults, String userId) {
        // Uses the same defaults but pages by nextPageToken, so it reaches the enhanced-API
        // variant.
        return searchWithParents(jql, parentHierarchies, null, null, Expand.create(), nextPageToken, maxResults, userId);
    }

    @Override
    public CompletableFuture<SearchResults> searchWithParents(String jql, List<ParentHierarchyParams> parentHierarchies,
                                                              Collection<String> fieldIds, Collection<String> propertyIds,
                                                              Expand expand, int startAt, int maxResults, String userId) {
        // The builder receives maxResults, and the search then uses the builder's getMaxResults
        // instead of the argument, so the page size sent to Jira is whatever the builder produces.
        JiraExpressionInput jiraExpressionInput = JiraExpressionInputBuilder.create(paramsHelper, jql, maxResults)
                .fields(fieldIds)
                .properties(propertyIds)
                .parentHierarchies(parentHierarchies)
                .expand(expand)
                .build();

        // startAt is passed straight through. The expression call returns the issues plus meta
        // holding the JQL paging figures.
        return jiraClient.searchIssuesJqlExpressions(userId, jiraExpressionInput.getJql(), jiraExpressionInput.getExpression(), startAt, jiraExpressionInput.getMaxResults())
                .thenCompose(jiraExpressionsSearchResults -> {
                    List<Issue> issues = jiraExpressionsSearchResults.getValue();
                    // When properties were requested, each issue's property keys are replaced by
                    // what the properties index maps them to, so an index entry {"p0": "my.prop"}
                    // turns {"p0": v} into {"my.prop": v}. Collectors.toMap throws if two keys map
                    // to the same name or if a value is null.
                    if (!jiraExpressionInput.getPropertiesIndex().isEmpty()) {
                        issues.stream().forEach(issue -> issue.setProperties(issue.getProperties().entrySet().stream().collect(
                                Collectors.toMap(entry -> jiraExpressionInput.getPropertiesIndex().get(entry.getKey()), entry -> entry.getValue()))));
                    }

                    // The paging figures come from the meta of the response's JQL part, not from
                    // the size of the issue list. The JQL echoed back is the built one, not the
                    // raw input.
                    SearchResults searchResults = new SearchResults();
                    searchResults.setIssues(issues);
                    MetaJql meta = jiraExpressionsSearchResults.getMeta().getIssues().getJql();
                    searchResults.setMaxResults(meta.getMaxResults());
                    searchResults.setTotal(meta.getTotalCount());
                    searchResults.setStartAt(meta.getStartAt());
                    searchResults.setJql(jiraExpressionInput.getJql());

                    // The result is returned only after the flag lookup completes, and the
                    // expression is attached only when JIRA_EXPRESSIONS_DEBUG is on.
                    return launchDarklyService.isEnabledFeatureFlag(LaunchDarklyFeatureFlags.JIRA_EXPRESSIONS_DEBUG).thenApply(enabled -> {
                                if (enabled) {
                                    searchResults.setExpression(jiraExpressionInput.getExpression());
                                }
                                return searchResults;
                            }
                    );
                });
    }

    @Override
    public CompletableFuture<SearchResults> searchWithParents(String jql, List<ParentHierarchyParams> parentHierarchies, Collection<String> fieldIds, Collection<String> propertyIds, Expand expand, String nextPageToken, int maxResults, String userId) {
        JiraExpressionInput jiraExpressionInput = JiraExpressionInputBuilder.create(paramsHelper, jql, maxResults)
                .fields(fieldIds)
                .properties(propertyIds)
                .parentHierarchies(parentHierarchies)
                .expand(expand)
                .build();

        // Follows the same flow as the startAt variant, but against the enhanced search API with a
        // nextPageToken.
        return jiraClient.searchIssuesJqlExpressionsEnhancedApi(userId, jiraExpressionInput.getJql(), jiraExpressionInput.getExpression(), nextPageToken, jiraExpressionInput.getMaxResults())
                .thenCompose(jiraExpressionsSearchResults -> {
                    List<Issue> issues = jiraExpressionsSearchResults.getValue();
                    if (!jiraExpressionInput.getPropertiesIndex().isEmpty()) {
                        issues.stream().forEach(issue -> issue.setProperties(issue.getProperties().entrySet().stream().collect(
                                Collectors.toMap(entry -> jiraExpressionInput.getPropertiesIndex().get(entry.getKey()), entry -> entry.getValue()))));
                    }

                    SearchResults searchResults = new SearchResults();
                    searchResults.setIssues(issues);
                    MetaJql meta = jiraExpressionsSearchResults.getMeta().getIssues().getJql();
                    searchResults.setMaxResults(meta.getMaxResults());
                    searchResults.setTotal(meta.getTotalCount());
                    // Here the meta's nextPageToken is copied instead of startAt, which stays
                    // unset.
                    searchResults.setNextPageToken(meta.getNextPageToken());
                    searchResults.setJql(jiraExpressionInput.getJql());

                    return launchDarklyService.isEnabledFeatureFlag(LaunchDarklyFeatureFlags.JIRA_EXPRESSIONS_DEBUG).thenApply(enabled -> {
                                if (enabled) {
                                    searchResults.setExpression(jiraExpressionInput.getExpression());
                                }
                                return searchResults;
                            }
                    );
                });
    }

    @Override
    public String getJql(String jql, List<ParentHierarchyParams> parentHierarchies) {
        // Page size 0 is passed because no search runs; only the JQL that the builder derives from
        // the input and hierarchies is returned.
        JiraExpressionInput jiraExpressionInput = JiraExpressionInputBuilder.create(paramsHelper, jql, 0)
                .parentHierarchies(parentHierarchies)
                .build();
        return jiraExpressionInput.getJql();
    }
}
