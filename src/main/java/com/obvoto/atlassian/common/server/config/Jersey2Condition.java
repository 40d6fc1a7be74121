/*
 * Spring condition that matches only when the JAX-RS 2 interface
 * javax.ws.rs.container.DynamicFeature loads through the context's class loader; Jersey2Config and
 * the FasterXML request service depend on it.
 */
package com.obvoto.atlassian.common.server.config;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Check for the presence of Jersey 2 classes.
 */
public class Jersey2Condition implements Condition {

    @Override
    public boolean matches(final ConditionContext context, final AnnotatedTypeMetadata metadata) {

        try {
            final Class<?> dynamicFeatureClass = context.getClassLoader().loadClass("javax.ws.rs.container.DynamicFeature");

            return dynamicFeatureClass != null;
        }
        catch (final ClassNotFoundException classNotFound) {
            // Absence of the class yields false rather than an exception.
            return false;
        }
    }
}
