/*
 * Maps a response's two paging counters as a bean for JAXB and the fasterxml Jackson mapper, whose
 * annotation skips other properties.
 */
package com.obvoto.atlassian.confluence.common.client.tempo.model.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Paging data of a Tempo page: count is the number of results on the page, limit the page size
 * the server used. Both read as 0 when missing.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class Metadata {

    /**
     * A page that reports count 0 and one that omits count look the same.
     */
    private int count;
    private int limit;

    @XmlElement
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @XmlElement
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
