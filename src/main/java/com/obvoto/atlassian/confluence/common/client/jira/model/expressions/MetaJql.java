/*
 * Maps the paging block of an expression result for JAXB and both Jackson mappers, holding offset
 * counters alongside a continuation token. Unknown properties are skipped on read.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model.expressions;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Paging data of the JQL behind an expression result. The counters are primitives and read as 0
 * when missing.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class MetaJql {

    private int startAt;
    private int maxResults;
    private int totalCount;
    /**
     * The only nullable property: it is null whenever the response carries no token. Missing
     * counters give 0, so an omitted totalCount cannot be told from a real 0.
     */
    private String nextPageToken;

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
    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @XmlElement
    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }
}
