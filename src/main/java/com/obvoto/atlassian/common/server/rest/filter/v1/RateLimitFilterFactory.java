/*
 * Adds a RateLimitFilter to resource methods marked JiraApi on the method or on its resource
 * class, and none to the rest.
 */
package com.obvoto.atlassian.common.server.rest.filter.v1;

import com.obvoto.atlassian.common.server.ratelimit.RateLimiter;
import com.obvoto.atlassian.confluence.common.rest.annotation.JiraApi;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.spi.container.ResourceFilter;
import com.sun.jersey.spi.container.ResourceFilterFactory;

import java.util.Collections;
import java.util.List;

import javax.annotation.Priority;

@Priority(2000)
public class RateLimitFilterFactory implements ResourceFilterFactory {
    private final ContextParameterService contextParameterService;
    /**
     * This one RateLimiter is handed to every filter the factory creates, so calls to different
     * JiraApi methods all reach the same limiter under the same user keys.
     */
    private final RateLimiter rateLimiter;

    public RateLimitFilterFactory(ContextParameterService contextParameterService, RateLimiter rateLimiter) {
        this.contextParameterService = contextParameterService;
        this.rateLimiter = rateLimiter;
    }

    @Override
    public List<ResourceFilter> create(AbstractMethod abstractMethod) {
        JiraApi methodAnnotation = abstractMethod.getAnnotation(JiraApi.class);
        if (methodAnnotation != null) {
            return getFilters();
        }

        JiraApi resourceAnnotation = abstractMethod.getResource().getAnnotation(JiraApi.class);
        if (resourceAnnotation != null) {
            return getFilters();
        }
        return Collections.emptyList();
    }

    private List<ResourceFilter> getFilters() {
        // Each filter is a new object, but it holds only the two shared references.
        return Collections.singletonList(new RateLimitFilter(contextParameterService, rateLimiter));
    }
}
