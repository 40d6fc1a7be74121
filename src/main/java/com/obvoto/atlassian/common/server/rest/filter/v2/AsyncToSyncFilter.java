/*
 * A response filter that writes the response entity back through setEntity. Response filters run
 * in descending priority order, so at 4000 it runs before lower-numbered response filters such as
 * CompatibilityFilter at 1000.
 */
package com.obvoto.atlassian.common.server.rest.filter.v2;

import javax.annotation.Priority;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;

@Priority(4000)
public class AsyncToSyncFilter implements ContainerResponseFilter {

    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) {
        // Re-sets the current entity on the response
        Object entity = responseContext.getEntity();
        responseContext.setEntity(entity);
    }

}
