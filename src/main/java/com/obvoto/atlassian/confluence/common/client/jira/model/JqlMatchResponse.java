/*
 * Wraps the list of JQL match items returned for a match request.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * This class represents the response from a JQL Match request
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class JqlMatchResponse {
	private List<JqlMatchItem> matches;
	
	/**
	 * No-argument constructor required for deserialization.
	 */
	public JqlMatchResponse() {		
	}
	
	/**
	 * Lets code build a response from an existing list. The list reference is stored as given.
	 */
	public JqlMatchResponse(List<JqlMatchItem> matches) {
		this.matches = matches;
	}
	
	@XmlElement
	public List<JqlMatchItem> getMatches() {
		return matches;
	}
	
	public void setMatches(List<JqlMatchItem> matches) {
		this.matches = matches;
	}
}
