/*
 * Spring Java configuration that wires the Confluence side of the plugin. It registers classes
 * marked @Named from the listed packages and pulls in the shared, Jersey 1 and Jersey 2
 * configurations. It exposes services published by the host application through OSGi as beans, and
 * it picks a NonAuthenticatedRequestService implementation according to the Jersey conditions. The
 * imported host services, such as the application link service, then feed constructor parameters
 * of beans created here and elsewhere in the context.
 */
package com.obvoto.atlassian.confluence.config;

import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.applinks.spi.manifest.ManifestRetriever;
import com.atlassian.confluence.api.service.content.ContentMacroService;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.atlassian.user.GroupManager;
import com.atlassian.user.UserManager;
import com.obvoto.atlassian.common.config.CommonJavaConfig;
import com.obvoto.atlassian.common.config.Jersey1Condition;
import com.obvoto.atlassian.common.config.Jersey1Config;
import com.obvoto.atlassian.common.config.Jersey2Condition;
import com.obvoto.atlassian.common.config.Jersey2Config;
import com.obvoto.atlassian.common.server.service.JsonMapperService;
import com.obvoto.atlassian.confluence.server.service.NonAuthenticatedRequestService;
import com.obvoto.atlassian.confluence.server.service.impl.FasterXmlNonAuthenticatedRequestService;
import com.obvoto.atlassian.confluence.server.service.impl.JacksonNonAuthenticatedRequestService;

import javax.inject.Named;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;

@Configuration
@ComponentScan(
        basePackages = {
            "com.atlassian",
            "com.obvoto.microapp",
            "com.obvoto.atlassian.common.server",
            "com.obvoto.atlassian.confluence.common",
            "com.obvoto.atlassian.confluence.server"
        },
        useDefaultFilters = false,
        includeFilters = {
            @ComponentScan.Filter(type=FilterType.ANNOTATION, value= Named.class)
        }
)
@Import({ CommonJavaConfig.class, Jersey1Config.class, Jersey2Config.class })
public class ConfluenceJavaConfig
{
    // Public methods
    @Bean
    public ApplicationLinkService applicationLinkService()
    {
        // Each of these bean methods hands Spring a reference to a service the host application
        // publishes in OSGi, so other beans can inject it by type like any local bean.
        return OsgiServices.importOsgiService(ApplicationLinkService.class);
    }


    @Bean
    public ContentEntityManager contentEntityManager()
    {
        return OsgiServices.importOsgiService(ContentEntityManager.class);
    }


    @Bean
    public ContentMacroService contentMacroService()
    {
        return OsgiServices.importOsgiService(ContentMacroService.class);
    }


    @Bean
    public CrowdService crowdService()
    {
        return OsgiServices.importOsgiService(CrowdService.class);
    }


    @Bean
    public GroupManager groupManager()
    {
        return OsgiServices.importOsgiService(GroupManager.class);
    }


    @Bean
    public ManifestRetriever manifestRetriever()
    {
        return OsgiServices.importOsgiService(ManifestRetriever.class);
    }


    @Bean
    public PermissionManager permissionManager()
    {
        return OsgiServices.importOsgiService(PermissionManager.class);
    }


    @Bean
    public UserManager userManager()
    {
        return OsgiServices.importOsgiService(UserManager.class);
    }


    // Registered only when Jersey1Condition matches. Spring fills the parameters from the context,
    // and the link service comes from the bean method above.
    @Bean
    @Conditional(Jersey1Condition.class)
    public NonAuthenticatedRequestService jacksonNonAuthenticatedRequestService(ApplicationLinkService applicationLinkService,
                                                                                JsonMapperService jsonMapperService)
    {
        return new JacksonNonAuthenticatedRequestService(applicationLinkService, jsonMapperService);
    }


    // Counterpart chosen when Jersey2Condition matches. If both conditions held at once, the
    // context would hold two NonAuthenticatedRequestService beans and an injection point asking
    // for that single type would be ambiguous. If neither held, no such bean would exist.
    @Bean
    @Conditional(Jersey2Condition.class)
    public NonAuthenticatedRequestService fasterXmlNonAuthenticatedRequestService(ApplicationLinkService applicationLinkService,
                                                                                  JsonMapperService jsonMapperService)
    {
        return new FasterXmlNonAuthenticatedRequestService(applicationLinkService, jsonMapperService);
    }
}
