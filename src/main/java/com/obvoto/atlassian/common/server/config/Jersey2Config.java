/*
 * Spring configuration that registers the Jersey 2 versions of the REST filters as feature beans,
 * each built directly from injected services, plus a FasterXML-based JSON mapper. Unlike
 * Jersey1Config, it creates no filter factories and exports nothing to OSGi. The features stand as
 * plain beans in the context.
 */
package com.obvoto.atlassian.common.server.config;

import com.obvoto.atlassian.common.server.ratelimit.RateLimiter;
import com.obvoto.atlassian.common.server.rest.filter.v2.AllowedFeatureFeature;
import com.obvoto.atlassian.common.server.rest.filter.v2.AllowedRolesFeature;
import com.obvoto.atlassian.common.server.rest.filter.v2.AsyncToSyncFeature;
import com.obvoto.atlassian.common.server.rest.filter.v2.AuthenticationFeature;
import com.obvoto.atlassian.common.server.rest.filter.v2.BrowserSecurityFeature;
import com.obvoto.atlassian.common.server.rest.filter.v2.RateLimitFeature;
import com.obvoto.atlassian.common.server.service.impl.FasterXmlJsonMapperService;
import com.obvoto.atlassian.confluence.common.service.FeatureService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.security.service.impl.OssAuthenticationService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

/**
 * None of these beans exist unless Jersey2Condition finds DynamicFeature.
 */
@Configuration
@Conditional(Jersey2Condition.class)
public class Jersey2Config {

    @Bean
    public AllowedFeatureFeature allowedFeatureFeature(FeatureService featureService) {
        return new AllowedFeatureFeature(featureService);
    }

    /**
     * Takes the same four services as AllowedRolesFilterFactory in Jersey1Config.
     */
    @Bean
    public AllowedRolesFeature allowedRolesFeature(final AsyncUtils asyncUtils,
                                                   final ContextHolder contextHolder,
                                                   final ContextParameterService contextParameterService,
                                                   final UserService userService) {
        return new AllowedRolesFeature(asyncUtils, contextHolder, contextParameterService, userService);
    }

    /**
     * Built with no services, whereas the Jersey 1 async filter takes AsyncUtils.
     */
    @Bean
    public AsyncToSyncFeature asyncToSyncFeature() {
        return new AsyncToSyncFeature();
    }

    @Bean
    public AuthenticationFeature authenticationFeature(final ContextHolder contextHolder,
                                                       final OssAuthenticationService ossAuthenticationService) {
        return new AuthenticationFeature(contextHolder, ossAuthenticationService);
    }

    @Bean
    public BrowserSecurityFeature browserSecurityFeature() {
        return new BrowserSecurityFeature();
    }

    /**
     * Same inputs as the Jersey 1 RateLimitFilterFactory: the context parameter service and the
     * RateLimiter.
     */
    @Bean
    public RateLimitFeature rateLimitFeature(final ContextParameterService contextParameterService, final RateLimiter rateLimiter) {
        return new RateLimitFeature(contextParameterService, rateLimiter);
    }

    /**
     * The bean name jacksonJsonMapperService matches the mapper in Jersey1Config, even though this
     * one is the FasterXML implementation.
     */
    @Bean
    public FasterXmlJsonMapperService jacksonJsonMapperService() {
        return new FasterXmlJsonMapperService();
    }

}
