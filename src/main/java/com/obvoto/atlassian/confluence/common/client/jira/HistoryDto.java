/*
 * Pairs a creation time with its change items for output; it has no setters and no no-argument
 * constructor, so it is only built in code, with both values fixed at once.
 */
package com.obvoto.atlassian.confluence.common.client.jira;

import com.obvoto.atlassian.confluence.common.client.jira.model.HistoryItem;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One change history entry as sent to the UI: its creation time and the items left after
 * filtering by field.
 */
@XmlRootElement
public class HistoryDto {

    private final String created;
    private final List<HistoryItem> items;

    public HistoryDto(String created, List<HistoryItem> items) {
        this.created = created;
        // The list reference is kept, so changes made to that list later appear in the output.
        this.items = items;
    }

    @XmlElement
    public String getCreated() {
        return created;
    }

    @XmlElement
    public List<HistoryItem> getItems() {
        return items;
    }
}
