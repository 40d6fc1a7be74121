// Stand-in for the host's OSGi Java-config API: a static service registry. The host stand-in registers
// its services and the plug-in's configuration imports them; an export is only the plug-in's own bean.
package com.atlassian.plugins.osgi.javaconfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.FactoryBean;

public class OsgiServices {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    /** Called by the host stand-in to offer a service. */
    public static <T> void register(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    /** Throws IllegalStateException when the host offers no such service. */
    public static <T> T importOsgiService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            throw new IllegalStateException("No OSGi service registered for " + type.getName());
        }
        return type.cast(service);
    }

    /** Returns a factory that yields the exported bean. */
    public static FactoryBean<Object> exportOsgiService(Object bean, ExportOptions options) {
        // The options are never read and the bean is not added to SERVICES, where the library
        // registers it as an OSGi service.
        return new FactoryBean<Object>() {
            @Override
            public Object getObject() {
                return bean;
            }

            @Override
            public Class<?> getObjectType() {
                return bean.getClass();
            }
        };
    }
}
