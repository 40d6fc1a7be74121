/*
 * Builds the Jersey 1 request filter chain for the plugin's REST resources and publishes it to the
 * host's REST plugin as an OSGi service. It loads only when Jersey1Condition can find the Jersey 1
 * filter factory class, and it pulls in CommonJavaConfig for the host services. The individual
 * filters and filter factories are created first as beans. serverResourceFilterFactory then
 * gathers every ResourceFilterFactory bean into one ServerResourceFilterFactory and exports it.
 * The @DependsOn strings tie creation order to beans defined elsewhere, so they must match those
 * beans' names.
 */
package com.obvoto.atlassian.common.config;

import com.atlassian.plugins.osgi.javaconfig.ExportOptions;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.obvoto.atlassian.common.server.model.ObjectMapperMixInAnnotation;
import com.obvoto.atlassian.common.server.ratelimit.RateLimiter;
import com.obvoto.atlassian.common.server.rest.filter.v1.AllowedFeatureResourceFilterFactory;
import com.obvoto.atlassian.common.server.rest.filter.v1.AllowedRolesFilterFactory;
import com.obvoto.atlassian.common.server.rest.filter.v1.AsyncToSyncResourceFilter;
import com.obvoto.atlassian.common.server.rest.filter.v1.AsyncToSyncResourceFilterFactory;
import com.obvoto.atlassian.common.server.rest.filter.v1.AuthenticationFilter;
import com.obvoto.atlassian.common.server.rest.filter.v1.AuthenticationFilterFactory;
import com.obvoto.atlassian.common.server.rest.filter.v1.BrowserSecurityFilterFactory;
import com.obvoto.atlassian.common.server.rest.filter.v1.CompatibilityFilterFactory;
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

import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Import;

/**
 * Only include this configuration when the proper JAX-RS API is available
 *
 */
@Configuration
@Conditional(Jersey1Condition.class)
@Import( { CommonJavaConfig.class } )
public class Jersey1Config {

    // @DependsOn makes Spring create featureService before this bean, on top of the parameter
    // injection. If no bean has that exact name, context start-up fails.
    @DependsOn( { "featureService" } )
    @Bean
    public AllowedFeatureResourceFilterFactory allowedFeatureResourceFilterFactory(final FeatureService featureService) {
        return new AllowedFeatureResourceFilterFactory(featureService);
    }

    @DependsOn( { "asyncUtils", "contextHolder", "contextParameterService", "userService" } )
    @Bean
    public AllowedRolesFilterFactory allowedRolesFilterFactory(final AsyncUtils asyncUtils,
                                                               final ContextHolder contextHolder,
                                                               final ContextParameterService contextParameterService,
                                                               final UserService userService) {
        return new AllowedRolesFilterFactory(asyncUtils, contextHolder, contextParameterService, userService);
    }

    // The filter is a bean of its own so that the factory below receives the one shared instance
    // through its constructor. The authentication filter and its factory are paired the same way.
    @DependsOn( { "asyncUtils" } )
    @Bean
    public AsyncToSyncResourceFilter asyncToSyncResourceFilter(final AsyncUtils asyncUtils) {
        return new AsyncToSyncResourceFilter(asyncUtils);
    }

    @Bean
    public AsyncToSyncResourceFilterFactory asyncToSyncResourceFilterFactory(final AsyncToSyncResourceFilter asyncToSyncResourceFilter) {
        return new AsyncToSyncResourceFilterFactory(asyncToSyncResourceFilter);
    }

    @DependsOn( { "ossAuthenticationService" } )
    @Bean
    public AuthenticationFilter authenticationFilter(final OssAuthenticationService ossAuthenticationService) {
        return new AuthenticationFilter(ossAuthenticationService);
    }

    @Bean
    public AuthenticationFilterFactory authenticationFilterFactory(final AuthenticationFilter authenticationFilter) {
        return new AuthenticationFilterFactory(authenticationFilter);
    }

    @Bean
    public BrowserSecurityFilterFactory browserSecurityFilterFactory() {
        return new BrowserSecurityFilterFactory();
    }

    @DependsOn( { "contextParameterService", "rateLimiter" } )
    @Bean
    public RateLimitFilterFactory rateLimitFilterFactory(final ContextParameterService contextParameterService,
                                                         final RateLimiter rateLimiter) {
        return new RateLimitFilterFactory(contextParameterService, rateLimiter);
    }

    // These names make sure the six factory beans are created before the list parameter is
    // assembled. Because the list is filled by type, any other ResourceFilterFactory bean also
    // joins it, even if it is not named here.
    @DependsOn( { "allowedFeatureResourceFilterFactory",
            "allowedRolesFilterFactory",
            "asyncToSyncResourceFilterFactory",
            "authenticationFilterFactory",
            "browserSecurityFilterFactory",
            "rateLimitFilterFactory" } )
    @Bean
    public FactoryBean serverResourceFilterFactory(final List<ResourceFilterFactory> resourceFilters)
            throws BeansException {
        // Spring fills resourceFilters with the ResourceFilterFactory beans of this context, and
        // the combined factory is built from that list.
        final ServerResourceFilterFactory serverResourceFilterFactory = new ServerResourceFilterFactory(resourceFilters);
        // The service is advertised under both the concrete class and the Jersey
        // ResourceFilterFactory interface. It carries the property
        // plugin=com.atlassian.plugins.rest, so consumers that filter on that property can find
        // it.
        final ExportOptions exportOptions = ExportOptions.as(ServerResourceFilterFactory.class, ResourceFilterFactory.class)
                .withProperty("plugin", "com.atlassian.plugins.rest");
        // The returned FactoryBean performs the export as part of the bean lifecycle, which is why
        // the declared return type is FactoryBean rather than the filter factory itself.
        return OsgiServices.exportOsgiService(serverResourceFilterFactory, exportOptions);
    }

    // Every ObjectMapperMixInAnnotation bean is collected by type, so a mix-in is added by
    // defining a new bean rather than by changing this method.
    @Bean
    public JacksonJsonMapperService jacksonJsonMapperService(final List<ObjectMapperMixInAnnotation> objectMapperMixInAnnotations) {
        return new JacksonJsonMapperService(objectMapperMixInAnnotations);
    }

    // Takes no dependencies and has no @DependsOn, unlike the factories above.
    @Bean
    public CompatibilityFilterFactory compatibilityFilterFactory() {
        return new CompatibilityFilterFactory();
    }

}
