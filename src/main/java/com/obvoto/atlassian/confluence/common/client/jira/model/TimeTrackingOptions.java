package com.obvoto.atlassian.confluence.common.client.jira.model;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A JiraClient result type. The Server client does not implement the call that returns it, so
 * it has no properties.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class TimeTrackingOptions {
}
