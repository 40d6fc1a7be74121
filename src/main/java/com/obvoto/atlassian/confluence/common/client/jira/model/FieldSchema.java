/*
 * Holds a field's type description as four nullable strings. The values are kept as raw text and
 * are not parsed or validated.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * This class contains the schema of a JIRA field
 *
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class FieldSchema {
	private String type;
	private String system;
	/**
	 * Element type as a string, for use when the type describes a collection.
	 */
	private String items;
	/**
	 * A string here, unlike the boolean custom flag on Field. It stays null for fields whose
	 * schema omits it.
	 */
	private String custom;
	
	@XmlElement
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	@XmlElement
	public String getSystem() {
		return system;
	}
	
	public void setSystem(String system) {
		this.system = system;
	}
	
	@XmlElement
	public String getItems() {
		return items;
	}
	
	public void setItems(String items) {
		this.items = items;
	}
	
	@XmlElement
	public String getCustom() {
		return custom;
	}
	
	public void setCustom(String custom) {
		this.custom = custom;
	}

}
