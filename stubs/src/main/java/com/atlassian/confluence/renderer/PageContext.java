// Stand-in for the host's wiki API: the page being rendered, and the page the rendering started from.
package com.atlassian.confluence.renderer;

import com.atlassian.confluence.core.ContentEntityObject;

public class PageContext {

    private final ContentEntityObject entity;
    private final PageContext originalContext;

    /** A null originalContext means the rendering started from this page. */
    public PageContext(ContentEntityObject entity, PageContext originalContext) {
        this.entity = entity;
        this.originalContext = originalContext == null ? this : originalContext;
    }

    public ContentEntityObject getEntity() {
        return entity;
    }

    public PageContext getOriginalContext() {
        return originalContext;
    }
}
