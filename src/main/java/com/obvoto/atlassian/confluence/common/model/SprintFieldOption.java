/*
 * Extends FieldOption with start, end and complete dates held as plain strings. Each getter is
 * marked NON_EMPTY for both Jackson versions, so a date that is null or an empty string is left
 * out of the JSON. This is stricter than NON_NULL, which would still write an empty string.
 */
package com.obvoto.atlassian.confluence.common.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@XmlRootElement
public class SprintFieldOption extends FieldOption {

	/**
	 * Stored as given; no date format is parsed or checked here.
	 */
	private String startDate;
	private String endDate;
	private String completeDate;

	@XmlElement
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	@XmlElement
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	@XmlElement
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public String getCompleteDate() {
		return completeDate;
	}

	public void setCompleteDate(String completeDate) {
		this.completeDate = completeDate;
	}
}
