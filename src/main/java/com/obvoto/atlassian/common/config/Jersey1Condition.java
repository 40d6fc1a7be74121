package com.obvoto.atlassian.common.config;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Condition for the JAX-RS 1.x REST API: matches when the Jersey 1 ResourceFilterFactory
 * class can be loaded.
 *
 */
public class Jersey1Condition implements Condition {

    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        try {
            // This resolves through the configuration's class loader, so the result depends on
            // which Jersey packages that loader can see.
            Class resourceFilterFactoryClass = conditionContext.getClassLoader().loadClass("com.sun.jersey.spi.container.ResourceFilterFactory");
            return resourceFilterFactoryClass != null;
        } catch (ClassNotFoundException e) {
            // A missing class means Jersey 1 is unavailable, and Jersey1Config is skipped.
            return false;
        }
    }

}
