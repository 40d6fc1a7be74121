package com.obvoto.atlassian.confluence.common.client.tempo.model.worklog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One worklog in a Tempo worklog page. The Server client does not implement the worklog call, so
 * it has no properties.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorklogResult {
}
