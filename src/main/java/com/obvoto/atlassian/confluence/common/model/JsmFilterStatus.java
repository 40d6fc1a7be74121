/*
 * Lists the filter status choices, each mapped by both Jackson versions to a lowercase JSON name,
 * so "closed" reads and writes as CLOSED.
 */
package com.obvoto.atlassian.confluence.common.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum JsmFilterStatus {

	@JsonProperty(value = "any") @org.codehaus.jackson.annotate.JsonProperty(value = "any") ANY,
	@JsonProperty(value = "open") @org.codehaus.jackson.annotate.JsonProperty(value = "open") OPEN,
	@JsonProperty(value = "closed") @org.codehaus.jackson.annotate.JsonProperty(value = "closed") CLOSED
}
