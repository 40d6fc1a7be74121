/*
 * Adds a BrowserSecurityFilter to resource methods marked BrowserSecurity on the method or on its
 * resource class, and no filter otherwise.
 */
package com.obvoto.atlassian.common.server.rest.filter.v1;

import com.obvoto.atlassian.common.server.rest.filter.v2.BrowserSecurity;
import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.spi.container.ResourceFilter;
import com.sun.jersey.spi.container.ResourceFilterFactory;

import java.util.Collections;
import java.util.List;

import javax.annotation.Priority;

@Priority(3000)
public class BrowserSecurityFilterFactory implements ResourceFilterFactory {
    @Override
    public List<ResourceFilter> create(AbstractMethod abstractMethod) {
        BrowserSecurity methodAnnotation = abstractMethod.getAnnotation(BrowserSecurity.class);
        if (methodAnnotation != null) {
            return getFilters();
        }

        BrowserSecurity resourceAnnotation = abstractMethod.getResource().getAnnotation(BrowserSecurity.class);
        if (resourceAnnotation != null) {
            return getFilters();
        }
        return Collections.emptyList();
    }

    /**
     * The filter holds no state, so marking the method or marking the class gives identical
     * filters.
     */
    private List<ResourceFilter> getFilters() {
        return Collections.singletonList(new BrowserSecurityFilter());
    }
}
