/*
 * Holds the paging counters shared by changelog subclasses. It has no root-element annotation, so
 * it is only ever bound as part of a subclass. Each counter is a primitive int and reads 0 when
 * absent.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import javax.xml.bind.annotation.XmlElement;

public abstract class ChangelogBase {

    private int startAt;
    private int maxResults;
    private int total;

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
}
