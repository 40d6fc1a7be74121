/*
 * Carries one page of segmented issue results: a cache context, the paging values startAt,
 * maxResults and totalIssues, a list of segments each holding a list of T, and the requested
 * fields. It extends IssuesExternalDataPart and is marked NON_NULL at class level for both Jackson
 * versions. Null references such as segments or cacheContext are therefore dropped from the JSON,
 * while the int paging values are always written because primitives are never null.
 */
package com.obvoto.atlassian.confluence.common.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.obvoto.atlassian.confluence.common.model.v2.CacheContextResponse;
import com.obvoto.atlassian.confluence.common.model.v2.IssuesExternalDataPart;

import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@XmlRootElement
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SegmentPart<T> extends IssuesExternalDataPart {

	private CacheContextResponse cacheContext;
	private int startAt;
	private int maxResults;
	private int totalIssues;
	/**
	 * The outer list holds the segments and each inner list holds the items of one segment; the
	 * caller fixes the type T.
	 */
	private List<List<T>> segments;
	private Collection<String> requestedFields;

	@XmlElement
	public CacheContextResponse getCacheContext() {
		return cacheContext;
	}

	public void setCacheContext(CacheContextResponse cacheContext) {
		this.cacheContext = cacheContext;
	}

	@XmlElement
	public int getStartAt() {
		return startAt;
	}

	public void setStartAt(int startAt) {
		this.startAt = startAt;
	}

	@XmlElement
	public int getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	@XmlElement
	public int getTotalIssues() {
		return totalIssues;
	}

	public void setTotalIssues(int totalIssues) {
		this.totalIssues = totalIssues;
	}

	@XmlElement
	public List<List<T>> getSegments() {
		return segments;
	}

	public void setSegments(List<List<T>> segments) {
		this.segments = segments;
	}

	@XmlElement
	public Collection<String> getRequestedFields() {
		return requestedFields;
	}

	public void setRequestedFields(Collection<String> requestedFields) {
		this.requestedFields = requestedFields;
	}
}
