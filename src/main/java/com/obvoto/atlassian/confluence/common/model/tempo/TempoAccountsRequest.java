/*
 * Binds the Tempo account ids to look up. Because they are held in a Set, duplicate ids in the
 * JSON array collapse to one. Only the Jackson 2 ignore-unknown annotation is present here.
 */
package com.obvoto.atlassian.confluence.common.model.tempo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Tempo account ids that are asked for. Null when the body has none.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class TempoAccountsRequest
{
	private Set<Long> tempoAccountIds;

	@XmlElement
	public Set<Long> getTempoAccountIds()
	{
		return tempoAccountIds;
	}

	public void setTempoAccountIds(Set<Long> tempoAccountIds)
	{
		this.tempoAccountIds = tempoAccountIds;
	}
}
