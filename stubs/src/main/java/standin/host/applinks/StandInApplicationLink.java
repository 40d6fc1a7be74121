/*
 * The host stand-in's application link: the link to Jira. Its request factory makes real HTTP
 * requests; a relative URL is resolved against the RPC URL. Jira here needs no credentials, so no
 * CredentialsRequiredException is ever thrown.
 */
package standin.host.applinks;

import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkRequestFactory;
import com.atlassian.applinks.api.ApplicationType;
import com.atlassian.applinks.api.application.jira.JiraApplicationType;

import java.net.URI;

public class StandInApplicationLink implements ApplicationLink {

    private static final ApplicationType JIRA = new JiraApplicationType() {
    };

    private final URI rpcUrl;

    private final URI displayUrl;

    public StandInApplicationLink(URI rpcUrl, URI displayUrl) {
        this.rpcUrl = rpcUrl;
        this.displayUrl = displayUrl;
    }

    @Override
    public URI getDisplayUrl() {
        return displayUrl;
    }

    @Override
    public URI getRpcUrl() {
        return rpcUrl;
    }

    @Override
    public ApplicationType getType() {
        return JIRA;
    }

    @Override
    public ApplicationLinkRequestFactory createImpersonatingAuthenticatedRequestFactory() {
        // Requests go out with no authentication at all, where the real factory authenticates them
        // to act as the current user.
        return (methodType, url) -> new StandInApplicationLinkRequest(methodType, resolve(rpcUrl, url));
    }

    /** "/rest/api/2/myself" becomes "<rpcUrl>/rest/api/2/myself"; an absolute URL stays as it is. */
    static String resolve(URI rpcUrl, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = rpcUrl.toString();
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + (url.startsWith("/") ? url : "/" + url);
    }
}
