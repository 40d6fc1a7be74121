/*
 * Adds the page of history entries and the last-page flag to the paging counters that this class
 * inherits from ChangelogBase.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class Changelog extends ChangelogBase {

    private List<History> values;
    private boolean isLast;

    @XmlElement
    public List<History> getValues() {
        return values;
    }

    public void setValues(List<History> values) {
        this.values = values;
    }

    /**
     * The explicit JAXB element name keeps the property as isLast, because bean naming from
     * isLast() and setLast would derive "last" instead.
     */
    @XmlElement(name = "isLast")
    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }
}
