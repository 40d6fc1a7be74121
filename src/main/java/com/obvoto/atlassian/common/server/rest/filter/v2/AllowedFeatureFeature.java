/*
 * Decides at deployment, for each resource method under com.obvoto.atlassian, whether to attach an
 * AllowedFeatureFilter. It does so when @AllowedFeature sits on the method or on its class. The
 * filter gets the FeatureService and the ResourceInfo, and reads the annotation again on each
 * request.
 */
package com.obvoto.atlassian.common.server.rest.filter.v2;

import com.obvoto.atlassian.confluence.common.rest.annotation.AllowedFeature;
import com.obvoto.atlassian.confluence.common.service.FeatureService;

import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.ext.Provider;

import org.springframework.core.annotation.AnnotationUtils;

@Provider
public class AllowedFeatureFeature extends AbstractFeature {

    private final FeatureService featureService;

    public AllowedFeatureFeature(FeatureService featureService) {
        this.featureService = featureService;
    }

    @Override
    public void configure(ResourceInfo resourceInfo, FeatureContext context) {
        if (isOssPackage(resourceInfo)) {
            AllowedFeature classAnnotation = resourceInfo.getResourceClass().getAnnotation(AllowedFeature.class);
            // Spring's findAnnotation also finds the annotation on overridden methods and when it
            // is used as a meta-annotation.
            AllowedFeature methodAnnotation = AnnotationUtils.findAnnotation(resourceInfo.getResourceMethod(), AllowedFeature.class);

            if (methodAnnotation != null || classAnnotation != null) {
                context.register(new AllowedFeatureFilter(featureService, resourceInfo));
            }
        }
    }
}
