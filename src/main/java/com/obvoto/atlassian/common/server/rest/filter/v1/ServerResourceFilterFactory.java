/*
 * Merges several Jersey 1 ResourceFilterFactory instances into one factory that Jersey asks, per
 * resource method, for its filters. The constructor sorts the factories once by their class-level
 * @Priority value. create then collects, in that order, the filters each factory returns, but only
 * for resource classes in com.obvoto packages.
 */
package com.obvoto.atlassian.common.server.rest.filter.v1;

import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.spi.container.ResourceFilter;
import com.sun.jersey.spi.container.ResourceFilterFactory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Priority;

/**
 * Combines the given Jersey 1 filter factories into one. It applies them only to resource classes
 * whose package starts with com.obvoto.
 */
public class ServerResourceFilterFactory implements ResourceFilterFactory {

    private final List<ResourceFilterFactory> resourceFilterFactories;

    public ServerResourceFilterFactory(List<ResourceFilterFactory> resourceFilterFactories) {
        // Sorts ascending, using 1 for factories without @Priority. The sort is stable, so ties
        // keep their input order. Example: priorities 2000, none and 1000 give the order none,
        // 1000, 2000.
        this.resourceFilterFactories = resourceFilterFactories.stream()
                .sorted(Comparator.comparingInt(resourceFilterFactory -> {
                    Priority priority = resourceFilterFactory.getClass().getAnnotation(Priority.class);

                    if (priority == null) {
                        return 1;
                    }

                    return priority.value();
                }))
                .collect(Collectors.toList());
    }

    @Override
    public List<ResourceFilter> create(AbstractMethod am) {
        if (isOssPackage(am) && resourceFilterFactories != null) {
            return resourceFilterFactories.stream()
                    .flatMap(resourceFilterFactory -> resourceFilterFactory.create(am).stream())
                    .collect(Collectors.toList());

        }

        return Collections.emptyList();
    }

    private boolean isOssPackage(AbstractMethod am) {
        return am.getResource().getResourceClass().getPackage().getName().startsWith("com.obvoto");
    }

}
