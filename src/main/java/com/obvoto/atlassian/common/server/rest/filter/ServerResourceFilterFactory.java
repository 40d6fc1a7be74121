/*
 * Merges injected Jersey resource filter factories into one factory that applies them in ascending
 * priority order. The constructor sorts the factories once, and each create call joins the filters
 * every factory builds for a resource method, keeping that order. Resource classes outside the
 * package prefix get no filters.
 */
package com.obvoto.atlassian.common.server.rest.filter;

import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.spi.container.ResourceFilter;
import com.sun.jersey.spi.container.ResourceFilterFactory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Priority;
import javax.inject.Inject;

public class ServerResourceFilterFactory implements ResourceFilterFactory {

    private final List<ResourceFilterFactory> resourceFilterFactories;

    @Inject
    public ServerResourceFilterFactory(final List<ResourceFilterFactory> resourceFilterFactories) {
        // Order factories by their @Priority value; factories without one count as priority 1
        this.resourceFilterFactories = resourceFilterFactories.stream()
                .sorted(Comparator.comparingInt(factory -> {
                    // The annotation is read from the factory's runtime class; the stream sort is
                    // stable, so factories with equal priority keep their injected order.
                    final Priority priority = factory.getClass().getAnnotation(Priority.class);
                    if (priority == null) {
                        return 1;
                    }
                    return priority.value();
                }))
                .collect(Collectors.toList());
    }

    @Override
    public List<ResourceFilter> create(final AbstractMethod abstractMethod) {
        // Only resources under the com.obvoto package prefix get filters; all others
        // receive an empty list.
        if (isOssPackage(abstractMethod) && resourceFilterFactories != null) {
            // For example, factories with priorities 1 and 5 add their filters in that order; a
            // factory returning an empty list adds nothing.
            return resourceFilterFactories.stream()
                    .flatMap(resourceFilterFactory -> resourceFilterFactory.create(abstractMethod).stream())
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    private boolean isOssPackage(final AbstractMethod abstractMethod) {
        // Compares the package name of the method's resource class against the prefix as a plain
        // string.
        return abstractMethod.getResource().getResourceClass().getPackage().getName().startsWith
                ("com.obvoto");
    }
}
