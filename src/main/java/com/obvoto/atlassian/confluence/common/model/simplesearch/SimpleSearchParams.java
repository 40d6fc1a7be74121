package com.obvoto.atlassian.confluence.common.model.simplesearch;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Settings of the simple search macro. The server build does not serve them, so it holds no
 * properties.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class SimpleSearchParams {
}
