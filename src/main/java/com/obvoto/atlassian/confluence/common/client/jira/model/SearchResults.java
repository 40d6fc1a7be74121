/*
 * Bean for one page of search results, read from Jira through setters, extended by the code with
 * the four properties Jira does not send, and written out through the getters. It carries both
 * numeric counters and nextPageToken; a property the response leaves out keeps its default, 0 for
 * the int counters and null for the rest.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import com.obvoto.atlassian.confluence.common.model.v2.CacheContextResponse;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One page of issue search results. The counters are primitives and read as 0 when missing.
 * atlTraceId, jql, expression and cacheContext are not sent by Jira; the code fills them in. A
 * property added here must also be copied by FromPropertiesSearchResults.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResults {

    private String expand;
    private int startAt;
    private int maxResults;
    /**
     * nextPageToken is null when the response has none, so check it for null before use.
     */
    private String nextPageToken;
    /**
     * Because total is an int, a response with no total and one with total 0 look the same here.
     */
    private int total;
    /**
     * issues is null, not empty, when the response has no issues array.
     */
    private List<Issue> issues;
    /**
     * Being ordinary bean properties with setters, these four are also filled from a response that
     * happens to carry them, and a later setter call overwrites that value.
     */
    private String atlTraceId;
    private String jql;
    private String expression;
    private CacheContextResponse cacheContext;

    @XmlElement
    public String getExpand() {
        return expand;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }

    @XmlElement
    public int getStartAt() {
        return startAt;
    }

    public void setStartAt(int startAt) {
        this.startAt = startAt;
    }

    @XmlElement
    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    @XmlElement
    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    @XmlElement
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @XmlElement
    public List<Issue> getIssues() {
        return issues;
    }

    public void setIssues(List<Issue> issues) {
        this.issues = issues;
    }

    @XmlElement
    public String getAtlTraceId() {
        return atlTraceId;
    }

    public void setAtlTraceId(String atlTraceId) {
        this.atlTraceId = atlTraceId;
    }

    @XmlElement
    public String getJql() {
        return jql;
    }

    public void setJql(String jql) {
        this.jql = jql;
    }

    @XmlElement
    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    @XmlElement
    public CacheContextResponse getCacheContext() {
        return cacheContext;
    }

    public void setCacheContext(CacheContextResponse cacheContext) {
        this.cacheContext = cacheContext;
    }
}
