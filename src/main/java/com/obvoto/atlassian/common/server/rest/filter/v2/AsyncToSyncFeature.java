/*
 * Registers an AsyncToSyncFilter for resource methods under com.obvoto.atlassian whose declared
 * return type is CompletionStage or a subtype such as CompletableFuture. All other methods get no
 * filter.
 */
package com.obvoto.atlassian.common.server.rest.filter.v2;

import java.util.concurrent.CompletionStage;

import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.ext.Provider;

@Provider
public class AsyncToSyncFeature extends AbstractFeature {

    @Override
    public void configure(ResourceInfo resourceInfo, FeatureContext context) {
        if (isOssPackage(resourceInfo) && CompletionStage.class.isAssignableFrom(resourceInfo.getResourceMethod().getReturnType())) {
            context.register(new AsyncToSyncFilter());
        }
    }
}
