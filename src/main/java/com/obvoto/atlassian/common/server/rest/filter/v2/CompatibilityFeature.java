/*
 * Attaches a CompatibilityFilter, carrying the annotation's version string, to any resource method
 * that bears @RequiredUIVersion. Unlike the other features it has no package check, and it looks
 * only at the method, not at its class.
 */
package com.obvoto.atlassian.common.server.rest.filter.v2;

import com.obvoto.microapp.platform.common.compatibility.RequiredUIVersion;

import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.ext.Provider;

import org.springframework.core.annotation.AnnotationUtils;

@Provider
public class CompatibilityFeature implements DynamicFeature {

    @Override
    public void configure(ResourceInfo resourceInfo, FeatureContext context) {
        RequiredUIVersion annotation = AnnotationUtils.findAnnotation(resourceInfo.getResourceMethod(), RequiredUIVersion.class);
        if (annotation != null) {
            context.register(new CompatibilityFilter(annotation.value()));
        }
    }
}
