/*
 * XML-bound pair of an issue string and a value of any type.
 */
package com.obvoto.atlassian.confluence.common.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class IssueField {

    private String issue;

    /**
     * Declared as Object, so what gets serialized depends on the runtime type that was stored.
     */
    private Object value;

    @XmlElement
    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    @XmlElement
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }


}
