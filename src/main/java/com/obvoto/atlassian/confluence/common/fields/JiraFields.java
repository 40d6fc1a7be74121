/*
 * Wraps a map from field id to ChartByField and offers a strict lookup and a lenient one. getById
 * throws JiraFieldsException on a miss, while getByIdOrNull returns null.
 */
package com.obvoto.atlassian.confluence.common.fields;

import com.obvoto.atlassian.confluence.common.exception.JiraFieldsException;
import com.obvoto.atlassian.confluence.common.model.ChartByField;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class JiraFields {
    private Map<String, ChartByField> fields;

    public JiraFields() {
        // With no map given, every lookup misses and isEmpty returns true.
        this.fields = Collections.emptyMap();
    }

    public JiraFields(Map<String, ChartByField> fields) {
        // The map reference is stored as is, so later changes the caller makes to it show through
        // here.
        this.fields = fields;
    }

    public ChartByField getById(String id) {
        ChartByField field = fields.get(id);
        // A key mapped to a null value is treated the same as an absent key and also throws.
        if (field == null)
            throw new JiraFieldsException(String.format("Field with id '%s' does not exist", id));
        return field;
    }


    public ChartByField getByIdOrNull(String id) {
        return fields.get(id);
    }


    public boolean isEmpty() {
        return fields.isEmpty();
    }

    /**
     * This returns the map's own values view, not a snapshot.
     */
    public Collection<ChartByField> values() {
        return fields.values();
    }


}
