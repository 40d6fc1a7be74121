/*
 * Spring configuration that builds the Jersey 1 REST resource filter factories and the filters
 * they wrap from injected services, plus a Jackson-based JSON mapper. Filter beans such as the
 * authentication and async-to-sync filters are created first and passed to their factories. Spring
 * then gathers the ResourceFilterFactory beans in the context into a list. One
 * ServerResourceFilterFactory combines that list and is exported as an OSGi service tagged for the
 * Atlassian REST plugin.
 */
package com.obvoto.atlassian.common.server.config;

import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.obvoto.atlassian.common.server.ratelimit.RateLimiter;
import com.obvoto.atlassian.common.server.rest.filter.v1.AllowedFeatureResourceFilterFactory;
import com.obvoto.atlassian.common.server.rest.filter.v1.AllowedRolesFilterFactory;
import com.obvoto.atlassian.common.server.rest.filter.v1.AsyncToSyncResourceFilter;
import com.obvoto.atlassian.common.server.rest.filter.v1.AsyncToSyncResourceFilterFactory;
import com.obvoto.atlassian.common.server.rest.filter.v1.AuthenticationFilter;
import com.obvoto.atlassian.common.server.rest.filter.v1.AuthenticationFilterFactory;
import com.obvoto.atlassian.common.server.rest.filter.v1.BrowserSecurityFilterFactory;
import com.obvoto.atlassian.common.server.rest.filter.v1.RateLimitFilterFactory;
import com.obvoto.atlassian.common.server.rest.filter.v1.ServerResourceFilterFactory;
import com.obvoto.atlassian.common.server.service.impl.JacksonJsonMapperService;
import com.obvoto.atlassian.confluence.common.service.FeatureService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.security.service.impl.OssAuthenticationService;
import com.sun.jersey.spi.container.ResourceFilterFactory;

import java.util.Hashtable;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

/**
 * Because the condition sits on the class, none of these beans are registered unless the Jersey 1
 * ResourceFilterFactory class loads.
 */
@Configuration
@Conditional(Jersey1Condition.class)
public class Jersey1Config {

    @Bean
    public AllowedFeatureResourceFilterFactory allowedFeatureResourceFilterFactory(final FeatureService featureService) {
        return new AllowedFeatureResourceFilterFactory(featureService);
    }

    /**
     * Takes the same four services as AllowedRolesFeature in Jersey2Config.
     */
    @Bean
    public AllowedRolesFilterFactory allowedRolesFilterFactory(final AsyncUtils asyncUtils,
                                                               final ContextHolder contextHolder,
                                                               final ContextParameterService contextParameterService,
                                                               final UserService userService) {
        return new AllowedRolesFilterFactory(asyncUtils, contextHolder, contextParameterService, userService);
    }

    @Bean
    public AsyncToSyncResourceFilter asyncToSyncResourceFilter(final AsyncUtils asyncUtils) {
        return new AsyncToSyncResourceFilter(asyncUtils);
    }

    /**
     * Receives the AsyncToSyncResourceFilter bean defined above; as a default singleton, that
     * filter instance is shared with any other bean that injects it.
     */
    @Bean
    public AsyncToSyncResourceFilterFactory asyncToSyncResourceFilterFactory(final AsyncToSyncResourceFilter asyncToSyncResourceFilter) {
        return new AsyncToSyncResourceFilterFactory(asyncToSyncResourceFilter);
    }

    @Bean
    public AuthenticationFilter authenticationFilter(final ContextHolder contextHolder,
                                                     final OssAuthenticationService ossAuthenticationService) {
        return new AuthenticationFilter(contextHolder, ossAuthenticationService);
    }

    /**
     * Wraps the AuthenticationFilter bean defined above, built from the context holder and the OSS
     * authentication service.
     */
    @Bean
    public AuthenticationFilterFactory authenticationFilterFactory(final AuthenticationFilter authenticationFilter) {
        return new AuthenticationFilterFactory(authenticationFilter);
    }

    @Bean
    public BrowserSecurityFilterFactory browserSecurityFilterFactory() {
        return new BrowserSecurityFilterFactory();
    }

    @Bean
    public RateLimitFilterFactory rateLimitFilterFactory(final ContextParameterService contextParameterService, final RateLimiter rateLimiter) {
        return new RateLimitFilterFactory(contextParameterService, rateLimiter);
    }

    /**
     * Spring fills resourceFilters with the ResourceFilterFactory beans of the context, such as
     * the factories defined above. The bean produced here is the FactoryBean that performs the
     * OSGi export, and the raw types follow from the untyped Hashtable and FactoryBean.
     */
    @Bean
    @SuppressWarnings("rawtypes")
    public FactoryBean serverResourceFilterFactory(final List<ResourceFilterFactory> resourceFilters) throws BeansException {
        final Hashtable props = new Hashtable();
        // Service property naming the Atlassian REST plugin, attached to the exported service.
        props.put("plugin", "com.atlassian.plugins.rest");

        final ServerResourceFilterFactory serverResourceFilterFactory = new ServerResourceFilterFactory(resourceFilters);
        // Registered under both ServerResourceFilterFactory and the Jersey ResourceFilterFactory
        // interface, so an OSGi lookup by either type finds it.
        return OsgiServices.exportOsgiService(serverResourceFilterFactory, props, ServerResourceFilterFactory.class, ResourceFilterFactory.class);
    }

    /**
     * Jersey2Config declares a FasterXML mapper under this same bean name,
     * jacksonJsonMapperService.
     */
    @Bean
    public JacksonJsonMapperService jacksonJsonMapperService() {
        return new JacksonJsonMapperService();
    }

}
