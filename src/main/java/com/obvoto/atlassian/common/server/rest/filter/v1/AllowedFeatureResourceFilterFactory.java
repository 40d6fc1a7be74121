/*
 * Builds one AllowedFeatureResourceFilter per resource method, giving it the features named by
 * AllowedFeature on the resource class and on the method itself. Both levels apply together, so a
 * request must have every one of those features enabled.
 */
package com.obvoto.atlassian.common.server.rest.filter.v1;

import com.obvoto.atlassian.confluence.common.model.Feature;
import com.obvoto.atlassian.confluence.common.rest.annotation.AllowedFeature;
import com.obvoto.atlassian.confluence.common.service.FeatureService;
import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.spi.container.ResourceFilter;
import com.sun.jersey.spi.container.ResourceFilterFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Priority;

@Priority(2000)
public class AllowedFeatureResourceFilterFactory implements ResourceFilterFactory {

    private final FeatureService featureService;

    public AllowedFeatureResourceFilterFactory(FeatureService featureService) {
        this.featureService = featureService;
    }

    @Override
    public List<ResourceFilter> create(AbstractMethod abstractMethod) {
        // A filter is created even when neither annotation is present; its empty list then lets
        // every request through.
        return Arrays.asList(new AllowedFeatureResourceFilter(featureService, getFilters(abstractMethod)));
    }

    private List<Feature> getFilters(AbstractMethod abstractMethod) {
        AllowedFeature resourceAnnotation = abstractMethod.getResource().getAnnotation(AllowedFeature.class);
        AllowedFeature methodAnnotation = abstractMethod.getAnnotation(AllowedFeature.class);

        // Class annotation first, then method annotation, with absent ones dropped and duplicates
        // removed; e.g. class and method both naming the same feature give a one-element list, so
        // FeatureService is asked once per request.
        return Stream.of(resourceAnnotation, methodAnnotation)
                .filter(Objects::nonNull)
                .map(AllowedFeature::value)
                .distinct()
                .collect(Collectors.toList());
    }
}
