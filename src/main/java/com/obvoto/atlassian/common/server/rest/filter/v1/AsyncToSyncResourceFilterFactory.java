/*
 * Registers the shared AsyncToSyncResourceFilter only on resource methods whose declared return
 * type is CompletionStage or a subtype such as CompletableFuture, and nothing on any other method.
 */
package com.obvoto.atlassian.common.server.rest.filter.v1;

import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.spi.container.ResourceFilter;
import com.sun.jersey.spi.container.ResourceFilterFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletionStage;

import javax.annotation.Priority;

@Priority(4000)
public class AsyncToSyncResourceFilterFactory implements ResourceFilterFactory {

    private final AsyncToSyncResourceFilter asyncToSyncResourceFilter;

    public AsyncToSyncResourceFilterFactory(AsyncToSyncResourceFilter asyncToSyncResourceFilter) {
        this.asyncToSyncResourceFilter = asyncToSyncResourceFilter;
    }

    @Override
    public List<ResourceFilter> create(AbstractMethod abstractMethod) {
        // The check uses the declared type, so a method declared to return Object that returns a
        // future at run time gets no filter.
        if (CompletionStage.class.isAssignableFrom(abstractMethod.getMethod().getReturnType())) {
            return Arrays.asList(asyncToSyncResourceFilter);
        }

        return Collections.emptyList();
    }
}
