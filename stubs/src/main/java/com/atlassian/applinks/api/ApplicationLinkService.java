// Stand-in for the host's application links API: finds links to other applications (the host stand-in implements it).
package com.atlassian.applinks.api;

public interface ApplicationLinkService {

    /** Returns null when there is no link of that type. */
    ApplicationLink getPrimaryApplicationLink(Class<? extends ApplicationType> type);
}
