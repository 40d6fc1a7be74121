/*
 * Result holder for one JQL: both lists are passed to the constructor and never replaced, and with
 * no setters or no-argument constructor it is only built in code.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The issues matching one JQL, or the errors that JQL gave.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class JqlMatchItem {

    private final List<Long> matchedIssues;
    private final List<String> errors;

    /**
     * Either list may be passed as null or empty; the constructor keeps whatever reference it
     * gets.
     */
    public JqlMatchItem(List<Long> matchedIssues, List<String> errors) {
        this.matchedIssues = matchedIssues;
        this.errors = errors;
    }

    @XmlElement
    public List<Long> getMatchedIssues() {
        return matchedIssues;
    }

    @XmlElement
    public List<String> getErrors() {
        return errors;
    }
}
