/*
 * Holds the issues part of the expression metadata. Here @XmlElement sits on the setter rather
 * than the getter, and both Jackson mappers skip unknown properties.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model.expressions;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class Meta {
    private MetaIssues issues;

    public MetaIssues getIssues() {
        return issues;
    }

    @XmlElement
    public void setIssues(MetaIssues issues) {
        this.issues = issues;
    }
}
