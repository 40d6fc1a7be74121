/*
 * A marker annotation with no elements, placeable on classes and methods and retained at runtime
 * so it can be read by reflection.
 */
package com.obvoto.atlassian.common.server.rest.filter.v2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface BrowserSecurity {

}
