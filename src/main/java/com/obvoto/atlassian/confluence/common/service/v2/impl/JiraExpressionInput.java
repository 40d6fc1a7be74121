/*
 * Holds what JiraExpressionInputBuilder.build produces: the JQL for the issue search, the Jira
 * expression evaluated per issue, the cap on issues per request, and the map from generated
 * property aliases back to the original property keys.
 */
package com.obvoto.atlassian.confluence.common.service.v2.impl;

import java.util.Map;

class JiraExpressionInput {

    private final Map<String, String> propertiesIndex;

    private final String jql;

    private final String expression;

    private final int maxResults;

    public JiraExpressionInput(Map<String, String> propertiesIndex, String jql, String expression, int maxResults) {
        this.propertiesIndex = propertiesIndex;
        this.jql = jql;
        this.expression = expression;
        this.maxResults = maxResults;
    }

    public Map<String, String> getPropertiesIndex() {
        return propertiesIndex;
    }

    public String getJql() {
        return jql;
    }

    public String getExpression() {
        return expression;
    }

    public int getMaxResults() {
        return maxResults;
    }

}
