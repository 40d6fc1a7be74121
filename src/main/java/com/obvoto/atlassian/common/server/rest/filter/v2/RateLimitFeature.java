/*
 * Attaches a RateLimitFilter to resource methods under com.obvoto.atlassian that are marked
 * @JiraApi on the method or the class. All other methods get no rate-limit filter from here.
 */
package com.obvoto.atlassian.common.server.rest.filter.v2;

import com.obvoto.atlassian.common.server.ratelimit.RateLimiter;
import com.obvoto.atlassian.confluence.common.rest.annotation.JiraApi;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;

import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.ext.Provider;

import org.springframework.core.annotation.AnnotationUtils;

@Provider
public class RateLimitFeature extends AbstractFeature {

    private final ContextParameterService contextParameterService;
    private final RateLimiter rateLimiter;

    public RateLimitFeature(ContextParameterService contextParameterService, RateLimiter rateLimiter) {
        this.contextParameterService = contextParameterService;
        this.rateLimiter = rateLimiter;
    }

    @Override
    public void configure(ResourceInfo resourceInfo, FeatureContext context) {
        if (isOssPackage(resourceInfo)) {
            JiraApi classAnnotation = resourceInfo.getResourceClass().getAnnotation(JiraApi.class);
            JiraApi methodAnnotation = AnnotationUtils.findAnnotation(resourceInfo.getResourceMethod(), JiraApi.class);

            if (methodAnnotation != null || classAnnotation != null) {
                // Every registered filter receives the one RateLimiter held by this feature, so
                // whatever state it keeps is shared across all @JiraApi methods rather than kept
                // per endpoint.
                context.register(new RateLimitFilter(contextParameterService, rateLimiter));
            }
        }
    }
}
