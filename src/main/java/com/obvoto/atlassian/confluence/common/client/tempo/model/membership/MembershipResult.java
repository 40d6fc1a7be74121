package com.obvoto.atlassian.confluence.common.client.tempo.model.membership;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One membership in a Tempo membership search page. The Server client does not implement the
 * search, so it has no properties.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class MembershipResult {
}
