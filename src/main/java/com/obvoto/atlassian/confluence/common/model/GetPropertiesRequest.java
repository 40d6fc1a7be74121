/*
 * XML-bound request naming a JQL query, a property by id and by clause name, and a list of values
 * left. It also carries paging counters: two start offsets, startAt and lastPropertyStartAt, plus
 * a page size. Every field is a plain property with no validation.
 */
package com.obvoto.atlassian.confluence.common.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class GetPropertiesRequest {
    private String jql;
    private String propertyId;
    private String propertyClauseName;
    private List<String> valuesLeft;
    /**
     * Both offsets start at zero when the payload omits them, since primitive ints cannot be null.
     */
    private int lastPropertyStartAt = 0;
    private int startAt = 0;
    /**
     * Defaults to 1000 when not sent. An explicit zero or negative value is stored as given, with
     * no check.
     */
    private int maxResults = 1000;

    @XmlElement
    public String getJql() {
        return jql;
    }

    public void setJql(String jql) {
        this.jql = jql;
    }

    @XmlElement
    public String getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    @XmlElement
    public String getPropertyClauseName() {
        return propertyClauseName;
    }

    public void setPropertyClauseName(String propertyClauseName) {
        this.propertyClauseName = propertyClauseName;
    }

    @XmlElement
    public List<String> getValuesLeft() {
        return valuesLeft;
    }

    public void setValuesLeft(List<String> valuesLeft) {
        this.valuesLeft = valuesLeft;
    }

    @XmlElement
    public int getLastPropertyStartAt() {
        return lastPropertyStartAt;
    }

    public void setLastPropertyStartAt(int lastPropertyStartAt) {
        this.lastPropertyStartAt = lastPropertyStartAt;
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
}
