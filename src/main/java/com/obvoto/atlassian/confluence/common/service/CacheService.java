package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.model.ChartByField;

import java.util.Set;

/**
 * Holds two field sets: the fields, keyed by the macro params id, and the match-same fields, keyed
 * by field id.
 */
public interface CacheService {
    Set<ChartByField> getFields(String id);

    void setFields(String id, Set<ChartByField> fields);

    Set<ChartByField> getMatchSameFields(String fieldId);

    void setMatchSameFields(String fieldId, Set<ChartByField> matchSameFields);
}
