/*
 * Registers a BrowserSecurityFilter for each resource method that isOssPackage accepts and whose
 * class or method carries @BrowserSecurity.
 */
package com.obvoto.atlassian.common.server.rest.filter.v2;

import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.ext.Provider;

import org.springframework.core.annotation.AnnotationUtils;

@Provider
public class BrowserSecurityFeature extends AbstractFeature {
  public void configure(ResourceInfo resourceInfo, FeatureContext context) {
    if (isOssPackage(resourceInfo)) {
      BrowserSecurity resourceAnnotation = resourceInfo.getResourceClass().getAnnotation(BrowserSecurity.class);
      // Spring's findAnnotation also searches overridden and interface declarations of the method
      // and meta-annotations, while the class check uses plain getAnnotation.
      BrowserSecurity methodAnnotation = AnnotationUtils.findAnnotation(resourceInfo.getResourceMethod(), BrowserSecurity.class);
      if (methodAnnotation != null || resourceAnnotation != null) {
        // Each matching resource method gets its own new filter instance.
        context.register(new BrowserSecurityFilter());
      }
    }
  }
}
