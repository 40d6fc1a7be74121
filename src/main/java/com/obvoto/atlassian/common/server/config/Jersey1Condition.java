/*
 * Spring condition that matches only when the Jersey 1 class
 * com.sun.jersey.spi.container.ResourceFilterFactory loads through the context's class loader, so
 * Jersey1Config and Jersey 1 beans switch on by classpath contents.
 */
package com.obvoto.atlassian.common.server.config;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Check for the presence of Jersey 1 classes.
 */
public class Jersey1Condition implements Condition {

    @Override
    public boolean matches(final ConditionContext context, final AnnotatedTypeMetadata metadata) {

        try {
            final Class<?> resourceFilterFactoryClass = context.getClassLoader().loadClass("com.sun.jersey.spi.container.ResourceFilterFactory");

            return resourceFilterFactoryClass != null;
        }
        catch (final ClassNotFoundException classNotFound) {
            // A class that cannot be found means Jersey 1 is absent, so the condition fails.
            return false;
        }
    }
}
