/*
 * Blocks a request with a 404 Not Found unless every feature in its list is enabled according to
 * FeatureService, so a resource whose feature is off looks absent rather than forbidden. The list
 * is fixed per resource method by the factory, but FeatureService is asked again on each request,
 * so switching a feature on or off takes effect without rebuilding the filter.
 */
package com.obvoto.atlassian.common.server.rest.filter.v1;

import com.obvoto.atlassian.confluence.common.model.Feature;
import com.obvoto.atlassian.confluence.common.service.FeatureService;
import com.sun.jersey.api.NotFoundException;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;

import java.util.List;

public class AllowedFeatureResourceFilter implements ResourceFilter, ContainerRequestFilter {

    private final FeatureService featureService;
    private final List<Feature> features;

    public AllowedFeatureResourceFilter(FeatureService featureService, List<Feature> features) {
        this.featureService = featureService;
        this.features = features;
    }

    @Override
    public ContainerRequestFilter getRequestFilter() {
        return this;
    }

    @Override
    public ContainerResponseFilter getResponseFilter() {
        return null;
    }

    @Override
    public ContainerRequest filter(ContainerRequest containerRequest) {
        // An empty list lets the request through, and the check stops at the first disabled
        // feature.
        if (features.stream().anyMatch(feature -> !featureService.isEnabledFeature(feature))) {
            throw new NotFoundException();
        }
        return containerRequest;
    }
}
