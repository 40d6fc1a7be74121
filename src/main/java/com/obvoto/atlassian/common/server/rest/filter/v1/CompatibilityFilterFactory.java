/*
 * Attaches a CompatibilityFilter carrying the annotation's required version to resource methods
 * where RequiredUIVersion is found, and no filter elsewhere.
 */
package com.obvoto.atlassian.common.server.rest.filter.v1;

import com.obvoto.microapp.platform.common.compatibility.RequiredUIVersion;
import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.spi.container.ResourceFilter;
import com.sun.jersey.spi.container.ResourceFilterFactory;

import java.util.Collections;
import java.util.List;

import javax.annotation.Priority;

import org.springframework.core.annotation.AnnotationUtils;

@Priority(2000)
public class CompatibilityFilterFactory implements ResourceFilterFactory {
    @Override
    public List<ResourceFilter> create(AbstractMethod abstractMethod) {
        // Spring's findAnnotation also finds the annotation when it is present as a
        // meta-annotation; unlike the sibling factories, no separate lookup on the resource class
        // is made here.
        RequiredUIVersion annotation = AnnotationUtils.findAnnotation(abstractMethod, RequiredUIVersion.class);
        if (annotation != null) {
            return getFilters(annotation.value());
        }
        return Collections.emptyList();
    }

    private List<ResourceFilter> getFilters(String requiredVersion) {
        return Collections.singletonList(new CompatibilityFilter(requiredVersion));
    }
}
