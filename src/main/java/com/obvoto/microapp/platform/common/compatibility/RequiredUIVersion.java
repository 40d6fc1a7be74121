package com.obvoto.microapp.platform.common.compatibility;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a REST method that needs at least the given UI version. The compatibility filters read it
 * at runtime and reject requests from an older UI.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiredUIVersion {

    /**
     * The minimum UI version, e.g. "6.24.5".
     */
    String value();
}
