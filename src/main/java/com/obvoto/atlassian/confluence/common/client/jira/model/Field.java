/*
 * Describes one field as it is listed by the server: its id, display name, four capability flags,
 * the names usable in JQL clauses, and a nested schema. Each of the four flags is a primitive
 * boolean and reads false when absent, so a missing flag is indistinguishable from an explicit
 * false.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * This class contains information about a JIRA field
 *
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class Field {
	/**
	 * The id is a string and is kept separate from the display name.
	 */
	private String id;
	private String name;
	private boolean custom;
	private boolean orderable;
	private boolean navigable;
	private boolean searchable;
	/**
	 * A field can have several clause names, and the list is null when none are sent.
	 */
	private List<String> clauseNames;
	/**
	 * Null for payloads that carry no schema object. Read FieldSchema's getters only after
	 * checking for null.
	 */
	private FieldSchema schema;
	
	@XmlElement
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	@XmlElement
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	@XmlElement
	public boolean isCustom() {
		return custom;
	}
	
	public void setCustom(boolean custom) {
		this.custom = custom;
	}
	
	@XmlElement
	public boolean isOrderable() {
		return orderable;
	}
	
	public void setOrderable(boolean orderable) {
		this.orderable = orderable;
	}
	
	@XmlElement
	public boolean isNavigable() {
		return navigable;
	}
	
	public void setNavigable(boolean navigable) {
		this.navigable = navigable;
	}
	
	@XmlElement
	public boolean isSearchable() {
		return searchable;
	}
	
	public void setSearchable(boolean searchable) {
		this.searchable = searchable;
	}
	
	@XmlElement
	public List<String> getClauseNames() {
		return clauseNames;
	}
	
	public void setClauseNames(List<String> clauseNames) {
		this.clauseNames = clauseNames;
	}
	
	@XmlElement
	public FieldSchema getSchema() {
		return schema;
	}
	
	public void setSchema(FieldSchema schema) {
		this.schema = schema;
	}
}
