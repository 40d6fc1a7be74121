/*
 * Gadget kinds, each bound to a fixed hyphenated string key that getKey returns.
 */
package com.obvoto.atlassian.confluence.common.model;

public enum GadgetType {

    CHART("custom-charts"),
    SIMPLE_SEARCH("simple-search"),
    ISSUE_LIST("issue-list"),
    SHARED_DASHBOARD("shared-dashboard");

    GadgetType(String key) {
        this.key = key;
    }

    private String key;

    public String getKey() {
        return key;
    }

}
