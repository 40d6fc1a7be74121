package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.model.ChartByField;

import java.util.Set;

/**
 * Holds two field sets per project, both keyed by project key: the fields and the match-same
 * fields.
 */
public interface CacheService {
    Set<ChartByField> getFields(String projectKey);

    void setFields(String projectKey, Set<ChartByField> fields);

    Set<ChartByField> getMatchSameFields(String projectKey);

    void setMatchSameFields(String projectKey, Set<ChartByField> matchSameFields);
}
