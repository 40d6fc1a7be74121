/*
 * Decides whether hierarchy parameters call for a parent hierarchy, builds JQL from a base query
 * plus those parameters, and runs searches that take parents into account. The searches come as
 * four overloads along two axes: offset paging or token paging, and with or without explicit field
 * ids, property ids and expand.
 */
package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.client.jira.Expand;
import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.customchart.ParentHierarchyParams;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface IssueTypeHierarchyService {
    /**
     * Takes a single ParentHierarchyParams, while the searches and getJql take a list.
     */
    boolean isParentHierarchy(ParentHierarchyParams hierarchyParams);

    /**
     * Overloads taking startAt page from that offset; those taking nextPageToken take no offset.
     */
    CompletableFuture<SearchResults> searchWithParents(String baseJql, List<ParentHierarchyParams> hierarchyParams,
                                                       int startAt, int maxResults, String userId);

    /**
     * Here nextPageToken comes before maxResults, the reverse of the startAt overloads; the types
     * differ, so a swap fails to compile.
     */
    CompletableFuture<SearchResults> searchWithParents(String baseJql, List<ParentHierarchyParams> hierarchyParams,
                                                       String nextPageToken, int maxResults, String userId);

    /**
     * Field ids and property ids are Collections rather than Sets, so the type does not collapse
     * duplicates.
     */
    CompletableFuture<SearchResults> searchWithParents(String baseJql, List<ParentHierarchyParams> hierarchyParams,
                                                       Collection<String> fieldIds, Collection<String> propertyIds,
                                                       Expand expand, int startAt, int maxResults, String userId);

    CompletableFuture<SearchResults> searchWithParents(String baseJql, List<ParentHierarchyParams> hierarchyParams,
                                                       Collection<String> fieldIds, Collection<String> propertyIds,
                                                       Expand expand, String nextPageToken, int maxResults, String userId);

    /**
     * Takes the same baseJql and hierarchyParams as the searches but returns the JQL string
     * directly.
     */
    String getJql(String baseJql, List<ParentHierarchyParams> hierarchyParams);
}
