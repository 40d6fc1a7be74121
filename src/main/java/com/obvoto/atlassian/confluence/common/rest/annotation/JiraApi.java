/*
 * Runtime-retained marker annotation with no members for a type or method; through @Inherited it
 * passes from an annotated class to its subclasses.
 */
package com.obvoto.atlassian.confluence.common.rest.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Documented
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface JiraApi {
}
