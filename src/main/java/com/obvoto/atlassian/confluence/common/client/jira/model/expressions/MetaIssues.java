/*
 * Middle link in the chain Meta to MetaIssues to MetaJql. It exposes the jql part through an
 * annotated getter and ignores unknown JSON properties.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model.expressions;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class MetaIssues {

    private MetaJql jql;

    @XmlElement
    public MetaJql getJql() {
        return jql;
    }

    public void setJql(MetaJql jql) {
        this.jql = jql;
    }
}
