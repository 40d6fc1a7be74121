package com.obvoto.atlassian.confluence.common.model.issuelist;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A filter of the simple search, sent with list requests. The server reads none of its
 * properties.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class SimpleSearchFilter {
}
