// Stand-in for the host's application links API: a link to another application.
package com.atlassian.applinks.api;

import java.net.URI;

public interface ApplicationLink {

    URI getDisplayUrl();

    URI getRpcUrl();

    ApplicationType getType();

    ApplicationLinkRequestFactory createImpersonatingAuthenticatedRequestFactory();
}
