/*
 * Holds an id, a page id and a params string for an impersonation request. Both Jackson versions
 * are set to ignore unknown properties, so extra JSON keys are skipped instead of making
 * deserialization fail.
 */
package com.obvoto.atlassian.confluence.common.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class UserImpersonationRequest {

	private String id;
	private Long pageId;

	/**
	 * Kept as a raw string; nothing here parses it.
	 */
	private String params;

	@XmlElement
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@XmlElement
	public Long getPageId() {
		return pageId;
	}

	public void setPageId(Long pageId) {
		this.pageId = pageId;
	}

	@XmlElement
	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
