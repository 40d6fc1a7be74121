/*
 * Wraps the list of autocomplete results under a single results property. Unknown sibling
 * properties are ignored by both Jackson versions.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Wrapper for auto complete response
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class AutoCompleteResultWrapper {
	/**
	 * Null when the payload has no results array. An empty array gives an empty list instead.
	 */
	private List<AutoCompleteResult> results;

	@XmlElement
	public List<AutoCompleteResult> getResults() {
		return results;
	}

	public void setResults(List<AutoCompleteResult> results) {
		this.results = results;
	}
}
