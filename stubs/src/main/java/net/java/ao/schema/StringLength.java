// Stand-in for the host's ActiveObjects API: the length of a text column (UNLIMITED for a large text).
package net.java.ao.schema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface StringLength {

    int UNLIMITED = -1;

    int value();
}
