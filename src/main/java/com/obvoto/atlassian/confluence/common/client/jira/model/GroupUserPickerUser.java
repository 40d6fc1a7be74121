package com.obvoto.atlassian.confluence.common.client.jira.model;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The user part of a group and user picker response. The Server client does not implement the
 * picker, so it has no properties.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class GroupUserPickerUser {
}
