/*
 * Carries the three lists that JQL autocomplete draws on: field entries, function entries and
 * reserved words. Each list is bound through its public getter and setter. Each stays null when
 * the payload omits it, so callers must check before iterating.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * This model class contains information required to support building
 * JQL using auto complete functionality
 *
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class AutoCompleteResponse {
	/**
	 * Field entries that are offered as candidates for the left-hand side of a clause.
	 */
	private List<AutoCompleteField> visibleFieldNames;
	/**
	 * Function entries that are offered as candidates for values.
	 */
	private List<AutoCompleteFunction> visibleFunctionNames;
	/**
	 * Plain strings, unlike the other two lists, because reserved words need no extra metadata.
	 */
	private List<String> jqlReservedWords;	

	@XmlElement
	public List<AutoCompleteField> getVisibleFieldNames() {
		return visibleFieldNames;
	}

	public void setVisibleFieldNames(List<AutoCompleteField> visibleFieldNames) {
		this.visibleFieldNames = visibleFieldNames;
	}

	@XmlElement
	public List<AutoCompleteFunction> getVisibleFunctionNames() {
		return visibleFunctionNames;
	}

	public void setVisibleFunctionNames(
			List<AutoCompleteFunction> visibleFunctionNames) {
		this.visibleFunctionNames = visibleFunctionNames;
	}

	@XmlElement
	public List<String> getJqlReservedWords() {
		return jqlReservedWords;
	}

	public void setJqlReservedWords(List<String> jqlReservedWords) {
		this.jqlReservedWords = jqlReservedWords;
	}	
}
