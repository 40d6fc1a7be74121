/*
 * Carries one page of worklog data as a mutable bean for JSON or XML binding: paging metadata, the
 * result list and a self string; unknown JSON fields are ignored on read.
 */
package com.obvoto.atlassian.confluence.common.model.tempo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class TempoWorklogsResponse
{
	private Metadata metadata;
	/**
	 * Stays null, not an empty list, when the payload leaves it out.
	 */
	private List<Result> results;
	private String self;

	@XmlElement
	public Metadata getMetadata()
	{
		return metadata;
	}

	public void setMetadata(Metadata metadata)
	{
		this.metadata = metadata;
	}

	@XmlElement
	public List<Result> getResults()
	{
		return results;
	}

	public void setResults(List<Result> results)
	{
		this.results = results;
	}

	@XmlElement
	public String getSelf()
	{
		return self;
	}

	public void setSelf(String self)
	{
		this.self = self;
	}

}
