/*
 * Attaches an AuthenticationFilter to every resource method under com.obvoto.atlassian unless
 * @PublicApi marks the method or its class. Authentication is therefore the default, and public
 * access is the opt-out. Each registered filter gets the OssAuthenticationService held here.
 */
package com.obvoto.atlassian.common.server.rest.filter.v2;

import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.security.PublicApi;
import com.obvoto.microapp.platform.common.security.service.impl.OssAuthenticationService;

import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.ext.Provider;

import org.springframework.core.annotation.AnnotationUtils;

@Provider
public class AuthenticationFeature extends AbstractFeature {

    private final ContextHolder contextHolder;
    private final OssAuthenticationService ossAuthenticationService;

    public AuthenticationFeature(ContextHolder contextHolder, OssAuthenticationService ossAuthenticationService) {
        this.contextHolder = contextHolder;
        this.ossAuthenticationService = ossAuthenticationService;
    }

    @Override
    public void configure(ResourceInfo resourceInfo, FeatureContext context) {
        if (isOssPackage(resourceInfo)) {
            PublicApi classAnnotations = resourceInfo.getResourceClass().getAnnotation(PublicApi.class);
            PublicApi methodAnnotations = AnnotationUtils.findAnnotation(resourceInfo.getResourceMethod(), PublicApi.class);

            // Either annotation is enough to skip the check. The method lookup also finds
            // @PublicApi on overridden methods or as a meta-annotation, while the class lookup
            // reads only the annotation the class declares or inherits.
            if (classAnnotations == null && methodAnnotations == null) {
                context.register(new AuthenticationFilter(ossAuthenticationService));
            }
        }
    }
}
