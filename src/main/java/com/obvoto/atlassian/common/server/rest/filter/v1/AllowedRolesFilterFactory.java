/*
 * Attaches an AllowedRoleFilter to resource methods that carry AllowedRole on the method or on its
 * resource class, passing along the services the filter needs for its role checks. A method
 * annotation replaces the class annotation instead of adding to it: a class with
 * AllowedRole(ADMIN) and a method with AllowedRole(VIEW) yield a filter holding only VIEW.
 */
package com.obvoto.atlassian.common.server.rest.filter.v1;

import com.obvoto.atlassian.confluence.common.rest.annotation.AllowedRole;
import com.obvoto.atlassian.confluence.common.rest.annotation.Role;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.spi.container.ResourceFilter;
import com.sun.jersey.spi.container.ResourceFilterFactory;

import java.util.Collections;
import java.util.List;

import javax.annotation.Priority;

@Priority(2000)
public class AllowedRolesFilterFactory implements ResourceFilterFactory {

    private final AsyncUtils asyncUtils;
    private final ContextHolder contextHolder;
    private final ContextParameterService contextParameterService;
    private final UserService userService;

    public AllowedRolesFilterFactory(
            AsyncUtils asyncUtils,
            ContextHolder contextHolder,
            ContextParameterService contextParameterService,
            UserService userService
    ) {
        this.asyncUtils = asyncUtils;
        this.contextHolder = contextHolder;
        this.contextParameterService = contextParameterService;
        this.userService = userService;
    }

    @Override
    public List<ResourceFilter> create(AbstractMethod abstractMethod) {
        AllowedRole methodAnnotation = abstractMethod.getAnnotation(AllowedRole.class);
        if (methodAnnotation != null) {
            return getFilters(methodAnnotation.value());
        }

        AllowedRole resourceAnnotation = abstractMethod.getResource().getAnnotation(AllowedRole.class);
        if (resourceAnnotation != null) {
            return getFilters(resourceAnnotation.value());
        }
        // With no annotation the method gets no filter at all, so no role check is made, rather
        // than a filter that denies.
        return Collections.emptyList();
    }

    /**
     * Each annotated method gets its own filter instance carrying that method's roles, while the
     * services are shared.
     */
    private List<ResourceFilter> getFilters(Role[] roles) {
        return Collections.singletonList(
                new AllowedRoleFilter(asyncUtils, contextHolder, contextParameterService, userService, roles)
        );
    }
}
