// Stand-in for the host's OSGi Java-config API: the interfaces and properties a bean is exported with.
package com.atlassian.plugins.osgi.javaconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExportOptions {

    private final List<Class<?>> interfaces = new ArrayList<>();
    private final Map<String, Object> properties = new HashMap<>();

    private ExportOptions() {
    }

    public static ExportOptions as(Class<?> first, Class<?>... more) {
        ExportOptions options = new ExportOptions();
        options.interfaces.add(first);
        options.interfaces.addAll(Arrays.asList(more));
        return options;
    }

    public ExportOptions withProperty(String key, Object value) {
        properties.put(key, value);
        return this;
    }
}
