/*
 * Bean for the errorMessages list of a Jira error response; other properties in the body are
 * skipped by both ignoreUnknown annotations.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Error body of a rejected Jira request. Callers name this class fully qualified, because
 * its simple name clashes with java.lang.Error.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class Error {

    /**
     * Null when the body has no errorMessages array, and empty when the array is empty.
     */
    private List<String> errorMessages;

    @XmlElement
    public List<String> getErrorMessages() {
        return errorMessages;
    }

    public void setErrorMessages(List<String> errorMessages) {
        this.errorMessages = errorMessages;
    }
}
