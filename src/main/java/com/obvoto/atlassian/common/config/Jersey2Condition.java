package com.obvoto.atlassian.common.config;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Condition for the JAX-RS 2.x REST API: matches when the DynamicFeature class
 * can be loaded.
 *
 */
public class Jersey2Condition implements Condition {

    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        try {
            // DynamicFeature exists only from JAX-RS 2.0 on. This check is independent of
            // Jersey1Condition, so both can match.
            final Class dynamicFeatureClass = conditionContext.getClassLoader().loadClass("javax.ws.rs.container.DynamicFeature");
            return dynamicFeatureClass != null;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

}
