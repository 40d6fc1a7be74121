package com.obvoto.microapp.platform.common.jpa.transaction;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation to mark a method as a read-only transaction boundary.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface ReadOnlyTransaction {

}
