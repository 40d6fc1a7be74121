package com.obvoto.atlassian.confluence.common.client.tempo.model.membership;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Body of a Tempo membership search. The Server client does not implement the search, so it has
 * no properties.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class TempoMembershipSearchRequest {
}
