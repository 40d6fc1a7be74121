/*
 * Value pair that lets the field computation return its field list and its fetch-all flag
 * together. Both are final and set once; the list is stored by reference, neither copied nor
 * checked for null.
 */
package com.obvoto.atlassian.confluence.common.service.v2.impl;

import com.obvoto.atlassian.confluence.common.model.v2.Field;

import java.util.List;

/**
 * Immutable result of ParamsHelper.getFields: the fields to request for aggregations, and whether
 * every issue must be fetched. Callers pass the flag on as fetchAllIssues, which turns
 * optimizeAggregationFilter off.
 */
public class AggregationsInfo {

    private final List<Field> fields;

    private final boolean fetchAll;

    public AggregationsInfo(List<Field> fields, boolean fetchAll) {
        this.fields = fields;
        this.fetchAll = fetchAll;
    }

    public List<Field> getFields() {
        return fields;
    }

    public boolean isFetchAll() {
        return fetchAll;
    }
}
