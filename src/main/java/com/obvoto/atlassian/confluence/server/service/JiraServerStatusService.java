/*
 * Reports the state of the Jira connection for a user as a JiraStatus delivered through a
 * CompletableFuture. getStatus looks up the primary Jira application link. When one exists, it
 * asks getImpersonationStatus to call jiraClient.myself and compare the returned name with the
 * Confluence user, then maps that outcome onto the configured and impersonated flags and adds the
 * display URL and the build number from the remote manifest. Errors from the Jira call are turned
 * into an ImpersonationStatus by resolveException, so the impersonation future does not fail
 * because of them.
 */
package com.obvoto.atlassian.confluence.server.service;

import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.applinks.api.CredentialsRequiredException;
import com.atlassian.applinks.api.application.jira.JiraApplicationType;
import com.atlassian.applinks.spi.Manifest;
import com.atlassian.applinks.spi.manifest.ManifestNotFoundException;
import com.atlassian.applinks.spi.manifest.ManifestRetriever;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;
import com.obvoto.atlassian.confluence.common.model.JiraStatus;
import com.obvoto.atlassian.confluence.common.service.JiraStatusService;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;

@Named
@Singleton
public class JiraServerStatusService implements JiraStatusService {
    /**
     * NOT_CONFIGURED comes from a JiraClientException caused by CredentialsRequiredException.
     * IMPERSONATED means Jira answered as the same user (names compared case-insensitively) or the
     * request is anonymous. NOT_IMPERSONATED covers every other outcome.
     */
    private enum ImpersonationStatus {NOT_CONFIGURED, IMPERSONATED, NOT_IMPERSONATED}
    
    private final ApplicationLinkService applicationLinkService;
    private final JiraClient jiraClient;
    private final UserManager userManager;
	private final ManifestRetriever manifestRetriever;
    
    @Inject
    public JiraServerStatusService(ApplicationLinkService applicationLinkService, JiraClient jiraClient,
            UserManager userManager, ManifestRetriever manifestRetriever) {
        this.applicationLinkService = applicationLinkService;
        this.jiraClient = jiraClient;
        this.userManager = userManager;
		this.manifestRetriever = manifestRetriever;
    }
    
    @Override
    public CompletableFuture<com.obvoto.atlassian.confluence.common.model.JiraStatus> getStatus(String userId) {
        // Without a primary Jira link the status is returned at once, carrying only the onMyBehalf
        // flag set here, and no Jira call is made.
        final ApplicationLink applicationLink = applicationLinkService.getPrimaryApplicationLink(JiraApplicationType.class);
        final com.obvoto.atlassian.confluence.common.model.JiraStatus status = new com.obvoto.atlassian.confluence.common.model.JiraStatus();
        status.setOnMyBehalf(true);
        if (applicationLink != null) {
            return getImpersonationStatus(userId).thenApply(impersonationStatus -> {
                final String jiraDisplayUrl = applicationLink.getDisplayUrl().toString();
                status.setJiraDisplayUrl(jiraDisplayUrl);
                // Configured is true for both IMPERSONATED and NOT_IMPERSONATED; only a
                // credentials failure marks the link as not configured.
                status.setConfigured(!ImpersonationStatus.NOT_CONFIGURED.equals(impersonationStatus));
                status.setImpersonatedAppLink(ImpersonationStatus.IMPERSONATED.equals(impersonationStatus));
        		// The manifest is fetched synchronously inside the completion stage. When no
        		// manifest is found the build number is left unset and the status is still
        		// returned.
        		try {
        			final Manifest manifest = manifestRetriever.getManifest(applicationLink.getRpcUrl(), applicationLink.getType());
        			status.setBuildNumber(manifest.getBuildNumber());
        		} catch (ManifestNotFoundException e) {
        		}
            return status;
            });
        }
        return CompletableFuture.completedFuture(status);
    }
    
    private CompletableFuture<ImpersonationStatus> getImpersonationStatus(String userId) {
        try {
            // A blank userId checks the user bound to the current thread with myself(null). A
            // non-blank one is treated as a user key and resolved through UserManager.
            if (StringUtils.isBlank(userId)) {
                // Anonymous requests skip the Jira call and are reported as impersonated.
                if (!AuthenticatedUserThreadLocal.isAnonymousUser()) {
                    return jiraClient.myself(null).thenApply(myselfResponse -> {
                        // Both names are lower-cased before comparing, so "Alice" and "alice"
                        // match. A null response or null name gives NOT_IMPERSONATED.
                        if (myselfResponse != null && myselfResponse.getName() != null &&
                                AuthenticatedUserThreadLocal.getUsername().toLowerCase().equals(myselfResponse.getName().toLowerCase())) {
                            return ImpersonationStatus.IMPERSONATED;
                        }
                        return ImpersonationStatus.NOT_IMPERSONATED;
                    }).exceptionally(JiraServerStatusService::resolveException);
                } else {
                    return CompletableFuture.completedFuture(ImpersonationStatus.IMPERSONATED);
                }
            } else {
                return jiraClient.myself(userId).thenApply(myselfResponse -> {
                    // If no profile exists for the key, the result is NOT_IMPERSONATED whatever
                    // Jira returned.
                    UserProfile userProfile = userManager.getUserProfile(new UserKey(userId));
                    if (myselfResponse != null && userProfile != null &&
                            userProfile.getUsername().toLowerCase().equals(myselfResponse.getName().toLowerCase())) {
                        return ImpersonationStatus.IMPERSONATED;
                    }
                    return ImpersonationStatus.NOT_IMPERSONATED;
                }).exceptionally(JiraServerStatusService::resolveException);
            }
        } catch (Throwable throwable) {
            // Failures thrown before a future exists, such as from jiraClient.myself itself, are
            // mapped the same way as asynchronous ones, so this method never throws.
            return CompletableFuture.completedFuture(resolveException(throwable));
        }
    }
    
    /**
     * A CompletionException is unwrapped to its cause first. The result must be a JiraClientException
     * whose direct cause is CredentialsRequiredException.
     */
    private static ImpersonationStatus resolveException(Throwable throwable) {
        if (throwable instanceof CompletionException && throwable.getCause() != null) {
            throwable = throwable.getCause();
        }
        // Example: a CompletionException wrapping a JiraClientException whose cause is
        // CredentialsRequiredException gives NOT_CONFIGURED. A bare CredentialsRequiredException,
        // or a JiraClientException with any other cause, gives NOT_IMPERSONATED.
        if (throwable instanceof JiraClientException && throwable.getCause() instanceof CredentialsRequiredException) {
            return ImpersonationStatus.NOT_CONFIGURED;
        } else {
            return ImpersonationStatus.NOT_IMPERSONATED;
        }
    }
}
