/*
 * Turns a filterable item into a JQL clause by its id prefix: a "filter-toggle" item with options
 * yields "filter = " plus the first option's key, a "jql-toggle" item yields its own query, and
 * anything else yields null.
 */
package com.obvoto.atlassian.confluence.common.service.v2.impl;

import com.obvoto.atlassian.confluence.common.model.issuelist.JqlFilterable;
import com.obvoto.atlassian.confluence.common.model.issuelist.QuickFilterOption;

import org.apache.commons.collections.CollectionUtils;

public final class JqlFilterableHelper {

    private JqlFilterableHelper() {

    }

    public static String toJqlQuery(JqlFilterable jqlFilterable) {
        if (jqlFilterable.getId().startsWith("filter-toggle") && CollectionUtils.isNotEmpty(jqlFilterable.getOptions())) {
            // Only the first option is used, and it must be a QuickFilterOption, or the cast
            // throws ClassCastException.
            return "filter = " + ((QuickFilterOption) jqlFilterable.getOptions().get(0)).getKey();
        } else if (jqlFilterable.getId().startsWith("jql-toggle")) {
            return jqlFilterable.getQuery();
        }
        return null;
    }

}
