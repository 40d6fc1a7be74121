/*
 * Binds the account id strings whose Tempo team memberships are wanted. The Set drops repeated
 * ids, and only Jackson 2's ignore-unknown annotation is applied.
 */
package com.obvoto.atlassian.confluence.common.model.tempo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Account ids whose team memberships are asked for. Null when the body has none.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class TempoMembershipsRequest
{
	private Set<String> accountIds;

	@XmlElement
	public Set<String> getAccountIds()
	{
		return accountIds;
	}

	public void setAccountIds(Set<String> accountIds)
	{
		this.accountIds = accountIds;
	}
}
