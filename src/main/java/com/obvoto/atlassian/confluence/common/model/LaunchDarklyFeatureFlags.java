/*
 * getName gives each flag's hyphenated key, such as delta-cache for DELTA_CACHE, which name() and
 * toString() do not return.
 */
package com.obvoto.atlassian.confluence.common.model;

/**
 * Feature flags by their flag key.
 */
public enum LaunchDarklyFeatureFlags {
    DELTA_CACHE("delta-cache"),
    JIRA_EXPRESSIONS_DEBUG("jira-expressions-debug");

    private final String name;

    LaunchDarklyFeatureFlags(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
