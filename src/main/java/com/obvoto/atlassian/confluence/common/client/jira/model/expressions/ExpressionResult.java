/*
 * Holds an expression result as a list of T values plus a Meta object, which nests MetaIssues and
 * then MetaJql. Unknown JSON properties are skipped at every level.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model.expressions;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class ExpressionResult<T> {

    private Meta meta;

    private List<T> value;

    @XmlElement
    public List<T> getValue() {
        return value;
    }

    public void setValue(List<T> value) {
        this.value = value;
    }

    @XmlElement
    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }
}
