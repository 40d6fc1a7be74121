/*
 * Lists the participant choices for a filter. The paired Jackson 1 and Jackson 2 @JsonProperty
 * names map each constant to its lowercase JSON string, so ME reads and writes as "me".
 */
package com.obvoto.atlassian.confluence.common.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum JsmFilterParticipant {

	@JsonProperty(value = "anyone") @org.codehaus.jackson.annotate.JsonProperty(value = "anyone") ANYONE,
	@JsonProperty(value = "me") @org.codehaus.jackson.annotate.JsonProperty(value = "me") ME,
	@JsonProperty(value = "participant") @org.codehaus.jackson.annotate.JsonProperty(value = "participant") PARTICIPANT
}
