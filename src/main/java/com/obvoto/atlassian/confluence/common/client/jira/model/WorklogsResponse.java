/*
 * Maps one page of worklogs with its paging counters for JAXB and both Jackson mappers. The list
 * holds Worklog beans, and extra properties are skipped on read.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One page of an issue's worklogs. The counters are primitives and read as 0 when missing.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class WorklogsResponse {

    private int startAt;
    private int maxResults;
    /**
     * Because a missing total also reads 0, a response without it looks like an issue with no
     * worklogs.
     */
    private int total;
    /**
     * Null, not empty, when the page has no worklogs property, so check for null before iterating.
     */
    private List<Worklog> worklogs;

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
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @XmlElement
    public List<Worklog> getWorklogs() {
        return worklogs;
    }

    public void setWorklogs(List<Worklog> worklogs) {
        this.worklogs = worklogs;
    }
}
