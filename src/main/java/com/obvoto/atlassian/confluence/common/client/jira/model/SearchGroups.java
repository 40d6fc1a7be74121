/*
 * Binds one page of groups together with its paging data: the start offset, page size, total,
 * last-page flag and expand string. The paging counters repeat those in ChangelogBase but are
 * declared here directly, with no shared superclass.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import com.obvoto.atlassian.confluence.common.atlassian.model.Group;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class SearchGroups {
    private String expand;
    private int startAt;
    private int maxResults;
    private int total;
    /**
     * Primitive, so it reads false when absent. Paging loops that stop on this flag then keep
     * requesting pages unless they also check the total.
     */
    private boolean isLast;

    /**
     * Groups on this page. The list is null when the values array is missing.
     */
    private List<Group> values;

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
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Naming the element explicitly keeps it as isLast for JAXB, rather than the "last" that bean
     * naming would derive from the accessors.
     */
    @XmlElement(name="isLast")
    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    @XmlElement
    public List<Group> getValues() {
        return values;
    }

    public void setValues(List<Group> values) {
        this.values = values;
    }
}
