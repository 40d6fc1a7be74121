// Stand-in for the host's wiki API: a piece of content (such as a page) in one version.
package com.atlassian.confluence.core;

public class ContentEntityObject {

    private final long id;
    private final int version;

    public ContentEntityObject(long id, int version) {
        this.id = id;
        this.version = version;
    }

    public long getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }
}
