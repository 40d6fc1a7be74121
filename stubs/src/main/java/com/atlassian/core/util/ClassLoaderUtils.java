// Stand-in for the host's core utilities API: reads a class path resource, trying the thread's class
// loader first and then the caller's.
package com.atlassian.core.util;

import java.io.InputStream;

public class ClassLoaderUtils {

    /** Returns null when neither class loader has the resource. */
    public static InputStream getResourceAsStream(String resource, Class<?> caller) {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        InputStream stream = context == null ? null : context.getResourceAsStream(resource);
        return stream != null ? stream : caller.getClassLoader().getResourceAsStream(resource);
    }
}
