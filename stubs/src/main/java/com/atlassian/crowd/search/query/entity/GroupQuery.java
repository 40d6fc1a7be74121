// Stand-in for the host's user directory API: a group search with its restriction and result window.
package com.atlassian.crowd.search.query.entity;

import com.atlassian.crowd.embedded.api.Query;
import com.atlassian.crowd.embedded.api.SearchRestriction;
import com.atlassian.crowd.model.group.GroupType;

public class GroupQuery<T> implements Query<T> {

    private final Class<T> returnType;
    private final GroupType groupType;
    private final SearchRestriction searchRestriction;
    private final int startIndex;
    private final int maxResults;

    /**
     * Any startIndex and maxResults are accepted here, unlike Crowd, which rejects a negative
     * start or a non-positive maxResults other than ALL_RESULTS.
     */
    public GroupQuery(Class<T> returnType, GroupType groupType, SearchRestriction searchRestriction,
                      int startIndex, int maxResults) {
        this.returnType = returnType;
        this.groupType = groupType;
        this.searchRestriction = searchRestriction;
        this.startIndex = startIndex;
        this.maxResults = maxResults;
    }

    public SearchRestriction getSearchRestriction() {
        return searchRestriction;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getMaxResults() {
        return maxResults;
    }
}
