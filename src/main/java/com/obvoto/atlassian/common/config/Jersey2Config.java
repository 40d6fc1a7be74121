/*
 * Registers a set of JAX-RS 2 feature beans and a JSON mapper service for the plugin's REST layer.
 * It is active only when Jersey2Condition can load javax.ws.rs.container.DynamicFeature, and it
 * imports CommonJavaConfig for the host services. Unlike the Jersey 1 configuration, nothing here
 * combines the beans or exports an OSGi service; each feature stays a standalone Spring bean. The
 * @DependsOn strings must match bean names defined elsewhere, or context start-up fails.
 */
package com.obvoto.atlassian.common.config;

import com.obvoto.atlassian.common.server.model.ObjectMapperMixInAnnotation;
import com.obvoto.atlassian.common.server.ratelimit.RateLimiter;
import com.obvoto.atlassian.common.server.rest.filter.v2.AllowedFeatureFeature;
import com.obvoto.atlassian.common.server.rest.filter.v2.AllowedRolesFeature;
import com.obvoto.atlassian.common.server.rest.filter.v2.AsyncToSyncFeature;
import com.obvoto.atlassian.common.server.rest.filter.v2.AuthenticationFeature;
import com.obvoto.atlassian.common.server.rest.filter.v2.CompatibilityFeature;
import com.obvoto.atlassian.common.server.rest.filter.v2.RateLimitFeature;
import com.obvoto.atlassian.common.server.service.impl.FasterXmlJsonMapperService;
import com.obvoto.atlassian.confluence.common.service.FeatureService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.security.service.impl.OssAuthenticationService;

import java.util.List;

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
@Conditional(Jersey2Condition.class)
@Import( { CommonJavaConfig.class } )
public class Jersey2Config {

    // Forces featureService to be initialized before this feature, in addition to injecting it.
    @DependsOn( { "featureService" } )
    @Bean
    public AllowedFeatureFeature allowedFeatureFeature(final FeatureService featureService) {
        return new AllowedFeatureFeature(featureService);
    }

    @DependsOn( { "asyncUtils", "contextHolder", "contextParameterService", "userService" } )
    @Bean
    public AllowedRolesFeature allowedRolesFeature(final AsyncUtils asyncUtils,
                                                   final ContextHolder contextHolder,
                                                   final ContextParameterService contextParameterService,
                                                   final UserService userService) {
        return new AllowedRolesFeature(asyncUtils, contextHolder, contextParameterService, userService);
    }

    // Needs no AsyncUtils, whereas the Jersey 1 async-to-sync filter receives it through a
    // separate filter bean.
    @Bean
    public AsyncToSyncFeature asyncToSyncFeature() {
        return new AsyncToSyncFeature();
    }

    // Receives ContextHolder as well as the authentication service; the Jersey 1 authentication
    // filter gets only the latter.
    @DependsOn( { "contextHolder", "ossAuthenticationService" } )
    @Bean
    public AuthenticationFeature authenticationFeature(final ContextHolder contextHolder,
                                                       final OssAuthenticationService ossAuthenticationService) {
        return new AuthenticationFeature(contextHolder, ossAuthenticationService);
    }

    @DependsOn( { "contextParameterService", "rateLimiter" } )
    @Bean
    public RateLimitFeature rateLimitFeature(final ContextParameterService contextParameterService,
                                             final RateLimiter rateLimiter) {
        return new RateLimitFeature(contextParameterService, rateLimiter);
    }

    // The method keeps the name jacksonJsonMapperService, so this bean has the same name as in the
    // Jersey 1 configuration even though its type is FasterXmlJsonMapperService. Mix-ins are
    // collected by type from every ObjectMapperMixInAnnotation bean.
    @Bean
    public FasterXmlJsonMapperService jacksonJsonMapperService(final List<ObjectMapperMixInAnnotation> objectMapperMixInAnnotations) {
        return new FasterXmlJsonMapperService(objectMapperMixInAnnotations);
    }

    // Takes no dependencies and is created in any order relative to the other features.
    @Bean
    public CompatibilityFeature compatibilityFeature() {
        return new CompatibilityFeature();
    }

}
