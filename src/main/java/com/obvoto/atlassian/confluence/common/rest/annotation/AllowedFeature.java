/*
 * Runtime-retained annotation for a type or method that names exactly one required Feature;
 * through @Inherited, subclasses of an annotated class carry it as well.
 */
package com.obvoto.atlassian.confluence.common.rest.annotation;

import com.obvoto.atlassian.confluence.common.model.Feature;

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
public @interface AllowedFeature {
	Feature value();
}
