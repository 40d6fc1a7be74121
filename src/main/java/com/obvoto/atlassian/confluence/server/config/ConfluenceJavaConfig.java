/*
 * Spring configuration that imports Confluence, Crowd and Application Links services from OSGi as
 * beans, and picks the non-authenticated request service that matches the REST stack. Each request
 * service receives the imported ApplicationLinkService and the JsonMapperService bean that Spring
 * resolves by type from the context. Jersey1Condition and Jersey2Condition on those two methods
 * choose between the Jackson and FasterXML implementations.
 */
package com.obvoto.atlassian.confluence.server.config;

import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.applinks.spi.manifest.ManifestRetriever;
import com.atlassian.confluence.api.service.content.ContentMacroService;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.atlassian.user.GroupManager;
import com.atlassian.user.UserManager;
import com.obvoto.atlassian.common.server.config.Jersey1Condition;
import com.obvoto.atlassian.common.server.config.Jersey2Condition;
import com.obvoto.atlassian.common.server.service.JsonMapperService;
import com.obvoto.atlassian.confluence.server.service.impl.FasterXmlNonAuthenticatedRequestService;
import com.obvoto.atlassian.confluence.server.service.impl.JacksonNonAuthenticatedRequestService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConfluenceJavaConfig {

    /**
     * Both request services below depend on this imported bean.
     */
    @Bean
    public ApplicationLinkService applicationLinkService() {
        return OsgiServices.importOsgiService(ApplicationLinkService.class);
    }

    @Bean
    public ContentEntityManager contentEntityManager() {
        return OsgiServices.importOsgiService(ContentEntityManager.class);
    }

    @Bean
    public ContentMacroService contentMacroService() {
        return OsgiServices.importOsgiService(ContentMacroService.class);
    }

    @Bean
    public CrowdService crowdService() {
        return OsgiServices.importOsgiService(CrowdService.class);
    }

    @Bean
    public GroupManager groupManager() {
        return OsgiServices.importOsgiService(GroupManager.class);
    }

    @Bean
    public ManifestRetriever manifestRetriever() {
        return OsgiServices.importOsgiService(ManifestRetriever.class);
    }

    @Bean
    public PermissionManager permissionManager() {
        return OsgiServices.importOsgiService(PermissionManager.class);
    }

    /**
     * This is the com.atlassian.user UserManager, not the SAL one that ServerJavaConfig exposes as
     * salUserManager; the distinct method names keep the two bean names from colliding.
     */
    @Bean
    public UserManager userManager() {
        return OsgiServices.importOsgiService(UserManager.class);
    }

    /**
     * Registered only when the Jersey 1 ResourceFilterFactory class loads, the same test that
     * enables Jersey1Config and its Jackson-based mapper bean.
     */
    @Bean
    @Conditional(Jersey1Condition.class)
    public JacksonNonAuthenticatedRequestService jacksonNonAuthenticatedRequestService(final ApplicationLinkService applicationLinkService,
                                                                                       final JsonMapperService jsonMapperService) {
        return new JacksonNonAuthenticatedRequestService(applicationLinkService, jsonMapperService);
    }

    /**
     * Jersey 2 counterpart, registered only when DynamicFeature loads; it takes the same two
     * dependencies.
     */
    @Bean
    @Conditional(Jersey2Condition.class)
    public FasterXmlNonAuthenticatedRequestService fasterXmlNonAuthenticatedRequestService(final ApplicationLinkService applicationLinkService,
                                                                                           final JsonMapperService jsonMapperService) {
        return new FasterXmlNonAuthenticatedRequestService(applicationLinkService, jsonMapperService);
    }

}
