/*
 * Bean for the changelog inside a searched issue, adding the histories list to what ChangelogBase
 * holds. It is Serializable, and the History elements it holds are Serializable as well.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The changelog embedded in a searched issue; the paging counters come from ChangelogBase. When
 * maxResults is below total, histories holds only part of the changelog.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class SearchChangelog extends ChangelogBase implements Serializable {

    /**
     * Null when the response carries no histories array.
     */
    private List<History> histories;

    @XmlElement
    public List<History> getHistories() {
        return histories;
    }

    public void setHistories(List<History> histories) {
        this.histories = histories;
    }
}
