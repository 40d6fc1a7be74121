// Stand-in for the host's OSGi Java-config API: the interfaces and properties a bean is exported with.
// In this single-process host no other bundle imports the plug-in's exports, so nothing reads them.
package com.atlassian.plugins.osgi.javaconfig;

public class ExportOptions {

    private ExportOptions() {
    }

    /**
     * This and withProperty drop their arguments, where the library keeps them for the service
     * export.
     */
    public static ExportOptions as(Class<?> first, Class<?>... more) {
        return new ExportOptions();
    }

    public ExportOptions withProperty(String key, Object value) {
        return this;
    }
}
