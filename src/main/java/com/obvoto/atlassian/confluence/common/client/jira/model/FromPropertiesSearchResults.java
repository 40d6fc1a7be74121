/*
 * Extends SearchResults with three values used when issues are loaded by way of issue properties.
 * The copy constructor turns a plain search result into this type. The added count, valuesLeft and
 * nextValueStartAt start at 0 or null, so the caller sets them afterwards.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Extended search result for loading issues using issues properties
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class FromPropertiesSearchResults extends SearchResults {

    /**
     * Counter added by this subclass and not copied from the source result.
     */
    private int count;
    /**
     * Remaining values held as strings. This is null until set.
     */
    private List<String> valuesLeft;
    /**
     * A position separate from the inherited startAt. It defaults to 0.
     */
    private int nextValueStartAt;

    /**
     * Used by the binding frameworks when they deserialize directly into this type.
     */
    public FromPropertiesSearchResults() {
    }

    /**
     * Copies ten inherited properties by reading each getter of the source and passing the value
     * to the matching setter. A property added to SearchResults later will not be copied unless a
     * line is added here. A null argument throws NullPointerException on the first getter call.
     */
    public FromPropertiesSearchResults(SearchResults searchResults) {
        super();

        this.setExpand(searchResults.getExpand());
        this.setStartAt(searchResults.getStartAt());
        this.setMaxResults(searchResults.getMaxResults());
        this.setNextPageToken(searchResults.getNextPageToken());
        this.setTotal(searchResults.getTotal());
        this.setIssues(searchResults.getIssues());
        this.setAtlTraceId(searchResults.getAtlTraceId());
        this.setJql(searchResults.getJql());
        this.setExpression(searchResults.getExpression());
        this.setCacheContext(searchResults.getCacheContext());
    }


    @XmlElement
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @XmlElement
    public List<String> getValuesLeft() {
        return valuesLeft;
    }

    public void setValuesLeft(List<String> valuesLeft) {
        this.valuesLeft = valuesLeft;
    }

    @XmlElement
    public int getNextValueStartAt() {
        return nextValueStartAt;
    }

    public void setNextValueStartAt(int nextValueStartAt) {
        this.nextValueStartAt = nextValueStartAt;
    }


}
