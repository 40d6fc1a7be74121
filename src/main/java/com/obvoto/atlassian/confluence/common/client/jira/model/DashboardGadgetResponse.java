/*
 * Wraps the list of gadgets on a dashboard under a single gadgets property. Unknown properties are
 * ignored.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * This model class contains a response listing dashboard gadgets
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class DashboardGadgetResponse {
	/**
	 * Null if the payload lacks a gadgets array, and empty if the array has no entries.
	 */
	private List<DashboardGadget> gadgets;
	
	@XmlElement
	public List<DashboardGadget> getGadgets() {
		return gadgets;
	}
	
	public void setGadgets(List<DashboardGadget> gadgets) {
		this.gadgets = gadgets;
	}	
}
