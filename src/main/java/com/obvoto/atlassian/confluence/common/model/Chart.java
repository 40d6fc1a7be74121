/*
 * XML-bound model that adds an issue count to JqlPart. The count is a primitive int, so it
 * defaults to zero.
 */
package com.obvoto.atlassian.confluence.common.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Chart extends JqlPart {
    private int issues;

    @XmlElement
    public int getIssues() {
        return issues;
    }

    public void setIssues(int issues) {
        this.issues = issues;
    }

}
