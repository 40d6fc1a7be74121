/*
 * Extends FieldOption with a release date kept as a string. Its getter is marked NON_EMPTY for
 * both Jackson versions, so a null or empty date is left out of the JSON.
 */
package com.obvoto.atlassian.confluence.common.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@XmlRootElement
public class VersionFieldOption extends FieldOption {

	private String releaseDate;

	@XmlElement
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}
}
