/*
 * Represents an issue with its scalar identifiers, loosely typed field and property maps,
 * changelog, and versioned representations. Annotations sit on the fields while public getters and
 * setters expose them. Because the class is Serializable, Java serialization succeeds only if the
 * map values are serializable too.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.io.Serializable;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * This class represents the JIRA Issue object
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class Issue implements Serializable {
	@XmlElement
	private String expand;
	/**
	 * Boxed as Long so that a missing id stays null rather than 0.
	 */
	@XmlElement
	private Long id;
	@XmlElement
	private String key;
	/**
	 * Keyed by field id, with values left as whatever the JSON mapper produces for untyped
	 * content.
	 */
	@XmlElement
	private Map<String, Object> fields;
	@XmlElement
	private Map<String, Object> properties;
	@XmlElement
	private SearchChangelog changelog;
	/**
	 * Maps each outer string key to values indexed by integer, giving nested lookup of one key,
	 * then one number.
	 */
	@XmlElement
	private Map<String, Map<Integer, Object>> versionedRepresentations;

	public String getExpand() {
		return expand;
	}

	public void setExpand(String expand) {
		this.expand = expand;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Returns the map under key and value types inferred at the call site. The cast is unchecked,
	 * so a wrong expected type fails later with ClassCastException where an entry is read, not
	 * here.
	 */
	@SuppressWarnings("unchecked")
	public <StringT, T> Map<StringT, T> getFields() {
		return (Map<StringT, T>) fields;
	}

	public void setFields(Map<String, Object> fields) {
		this.fields = fields;
	}

	/**
	 * Uses the same unchecked generic cast as getFields, with the same deferred failure.
	 */
	@SuppressWarnings("unchecked")
	public <StringT, T> Map<StringT, T> getProperties() {
		return (Map<StringT, T>) properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public SearchChangelog getChangelog() {
		return changelog;
	}

	public void setChangelog(SearchChangelog changelog) {
		this.changelog = changelog;
	}

	public Map<String, Map<Integer, Object>> getVersionedRepresentations() {
		return versionedRepresentations;
	}

	public void setVersionedRepresentations(Map<String, Map<Integer, Object>> versionedRepresentations) {
		this.versionedRepresentations = versionedRepresentations;
	}
}
