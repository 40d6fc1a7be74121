/*
 * XML-bound request body carrying a JQL string, optional simple search filters, a JsmFilter and an
 * enhancedSearch flag. Every property is a plain getter and setter with no defaults or checks, so
 * any of them may be null when the payload omits it. Callers must handle each combination of
 * present and missing parts themselves.
 */
package com.obvoto.atlassian.confluence.common.model;

import com.obvoto.atlassian.confluence.common.model.issuelist.SimpleSearchFilters;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CountIssuesRequest {
    private String jql;
    private SimpleSearchFilters simpleSearchFilters;
    private JsmFilter jsmFilter;
    /**
     * Boxed Boolean, so a value that was not sent is null and stays distinct from an explicit
     * false.
     */
    private Boolean enhancedSearch;

    @XmlElement
    public String getJql() {
        return jql;
    }

    public void setJql(String jql) {
        this.jql = jql;
    }

    @XmlElement
    public JsmFilter getJsmFilter() {
        return jsmFilter;
    }

    public void setJsmFilter(JsmFilter jsmFilter) {
        this.jsmFilter = jsmFilter;
    }

    @XmlElement
    public SimpleSearchFilters getSimpleSearchFilters() {
        return simpleSearchFilters;
    }

    public void setSimpleSearchFilters(SimpleSearchFilters simpleSearchFilters) {
        this.simpleSearchFilters = simpleSearchFilters;
    }

    @XmlElement
    public Boolean getEnhancedSearch() {
        return enhancedSearch;
    }

    public void setEnhancedSearch(Boolean enhancedSearch) {
        this.enhancedSearch = enhancedSearch;
    }
}
