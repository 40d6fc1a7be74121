/*
 * Binds the numeric issue ids whose Tempo worklogs are wanted. Being a Set, it keeps each id once
 * and makes no promise about order.
 */
package com.obvoto.atlassian.confluence.common.model.tempo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Issue ids whose worklogs are asked for. Null when the body has none.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class TempoWorklogsRequest
{
	private Set<Long> issueIds;

	@XmlElement
	public Set<Long> getIssueIds()
	{
		return issueIds;
	}

	public void setIssueIds(Set<Long> issueIds)
	{
		this.issueIds = issueIds;
	}
}
