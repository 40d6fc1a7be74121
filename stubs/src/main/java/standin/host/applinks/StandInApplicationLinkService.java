/*
 * The host stand-in's application link: the host's link service, holding one primary Jira link.
 * The host stand-in builds it with the Jira RPC and display URLs from its settings.
 */
package standin.host.applinks;

import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.applinks.api.ApplicationType;

import java.net.URI;

/**
 * Serves one link fixed at construction; the real service serves the host's configured links.
 */
public class StandInApplicationLinkService implements ApplicationLinkService {

    private final StandInApplicationLink jiraLink;

    public StandInApplicationLinkService(URI rpcUrl, URI displayUrl) {
        this.jiraLink = new StandInApplicationLink(rpcUrl, displayUrl);
    }

    /** The Jira link for JiraApplicationType (or a supertype of it), null for any other type. */
    @Override
    public ApplicationLink getPrimaryApplicationLink(Class<? extends ApplicationType> type) {
        return type.isInstance(jiraLink.getType()) ? jiraLink : null;
    }
}
