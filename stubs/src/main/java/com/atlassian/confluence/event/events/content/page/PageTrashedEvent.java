// Stand-in for the host's wiki API: the event published when a page is moved to the trash.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

public class PageTrashedEvent {

    private final Page page;

    public PageTrashedEvent(Page page) {
        this.page = page;
    }

    public Page getPage() {
        return page;
    }
}
