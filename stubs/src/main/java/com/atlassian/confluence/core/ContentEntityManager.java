// Stand-in for the host's wiki API: finds pages and their versions (the host stand-in implements it).
package com.atlassian.confluence.core;

public interface ContentEntityManager {

    /** Returns null when there is no such content. */
    ContentEntityObject getById(long id);

    /** Returns null when the content has no such version. */
    ContentEntityObject getOtherVersion(ContentEntityObject content, int version);
}
