/*
 * Bean for one change history entry, built by Jackson through its setters and written out through
 * its getters; it is Serializable, so what it holds must stay serializable too.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One change history entry. created is kept as the string Jira sends.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class History implements Serializable {

    private String created;
    /**
     * HistoryItem implements Serializable, which lets a History holding items be serialized as a
     * whole.
     */
    private List<HistoryItem> items;

    @XmlElement
    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    @XmlElement
    public List<HistoryItem> getItems() {
        return items;
    }

    public void setItems(List<HistoryItem> items) {
        this.items = items;
    }
}
