/*
 * Describes a rate-limit error with four nullable values. Both Jackson 1 and Jackson 2 NON_NULL
 * settings drop null properties when the object is written, so only known values appear in the
 * output.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Error result when a rate limit has been exceeded
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RateLimitError {
	
	/**
	 * Boxed types let each value stay null and so be left out of the serialized output.
	 */
	private Integer retryAfter;
	/**
	 * Uses Long rather than Integer, unlike the other numeric values here.
	 */
	private Long limitReset;
	private Integer limit;
	private String type;
	
	/**
	 * The only constructor takes all four values. Arguments are positional, in the order
	 * retryAfter, limitReset, limit, type, which differs from the order of the fields.
	 */
	public RateLimitError(Integer retryAfter, Long limitReset, Integer limit, String type) {		
		this.retryAfter = retryAfter;
	    this.limit = limit;	    
	    this.type = type;
	    this.limitReset = limitReset;
	}
	
	@XmlElement
	public Integer getRetryAfter() {
		return retryAfter;
	}
	
	public void setRetryAfter(Integer retryAfter) {
		this.retryAfter = retryAfter;
	}
	
	@XmlElement
	public Integer getLimit() {
		return limit;
	}
	
	public void setLimit(Integer limit) {
		this.limit = limit;
	}
	
	@XmlElement
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	@XmlElement
	public Long getLimitReset() {
		return limitReset;
	}

	public void setLimitReset(Long limitReset) {
		this.limitReset = limitReset;
	}
}
