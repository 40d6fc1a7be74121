/*
 * Attaches an AllowedRolesFilter to resource methods under com.obvoto.atlassian that carry
 * @AllowedRole on the method or the class. It hands the filter the role list plus the four
 * services it needs to check those roles. The feature keeps these services only to pass them into
 * each new filter, and one filter instance is built per annotated method.
 */
package com.obvoto.atlassian.common.server.rest.filter.v2;

import com.obvoto.atlassian.confluence.common.rest.annotation.AllowedRole;
import com.obvoto.atlassian.confluence.common.rest.annotation.Role;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;

import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.ext.Provider;

import org.springframework.core.annotation.AnnotationUtils;

@Provider
public class AllowedRolesFeature extends AbstractFeature {

    private final AsyncUtils asyncUtils;
    private final ContextHolder contextHolder;
    private final ContextParameterService contextParameterService;
    private final UserService userService;

    public AllowedRolesFeature(AsyncUtils asyncUtils, ContextHolder contextHolder, ContextParameterService contextParameterService, UserService userService) {
        this.asyncUtils = asyncUtils;
        this.contextHolder = contextHolder;
        this.contextParameterService = contextParameterService;
        this.userService = userService;
    }

    @Override
    public void configure(ResourceInfo resourceInfo, FeatureContext context) {
        if (isOssPackage(resourceInfo)) {
            AllowedRole classAnnotation = resourceInfo.getResourceClass().getAnnotation(AllowedRole.class);
            AllowedRole methodAnnotation = AnnotationUtils.findAnnotation(resourceInfo.getResourceMethod(), AllowedRole.class);
            // The method's roles replace the class's rather than adding to them: a class marked
            // ADMIN with a method marked VIEW gets a filter for VIEW alone. Methods with neither
            // annotation get no filter and no role check.
            if (methodAnnotation != null) {
                registerFilterForRole(context, methodAnnotation.value());
            } else if (classAnnotation != null) {
                registerFilterForRole(context, classAnnotation.value());
            }
        }
    }

    private void registerFilterForRole(FeatureContext context, Role[] value) {
        context.register(new AllowedRolesFilter(asyncUtils, contextHolder, contextParameterService, userService, value));
    }

}
