// Stand-in for the host's wiki API: a page.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public class Page extends ContentEntityObject {

    public Page(long id, int version) {
        super(id, version);
    }
}
