/*
 * Applies the shared AuthenticationFilter to every resource method except those marked PublicApi,
 * either on the method or on its resource class.
 */
package com.obvoto.atlassian.common.server.rest.filter.v1;

import com.obvoto.microapp.platform.common.security.PublicApi;
import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.spi.container.ResourceFilter;
import com.sun.jersey.spi.container.ResourceFilterFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Priority;

@Priority(1000)
public class AuthenticationFilterFactory implements ResourceFilterFactory {
    private final AuthenticationFilter authenticationFilter;

    public AuthenticationFilterFactory(AuthenticationFilter authenticationFilter) {
        this.authenticationFilter = authenticationFilter;
    }

    @Override
    public List<ResourceFilter> create(final AbstractMethod abstractMethod) {
        // Either level is enough to make a method public, and nothing here lets a method inside a
        // PublicApi class opt back into authentication.
        PublicApi methodAnnotation = abstractMethod.getAnnotation(PublicApi.class);
        if (methodAnnotation != null) {
            return Collections.emptyList();
        }

        PublicApi resourceAnnotation = abstractMethod.getResource().getAnnotation(PublicApi.class);
        if (resourceAnnotation != null) {
            return Collections.emptyList();
        }
        // Methods are protected by default: one with no PublicApi annotation gets the filter.
        return Arrays.asList(authenticationFilter);
    }

}
