// Stand-in for the host's OSGi Java-config API: a static service registry. The host stand-in registers
// its services; the plug-in's configuration imports them and exports its own.
package com.atlassian.plugins.osgi.javaconfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.beans.factory.FactoryBean;

public class OsgiServices {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private static final List<Object> EXPORTED = new CopyOnWriteArrayList<>();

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

    /** Records the exported bean and returns a factory that yields it. */
    public static FactoryBean<Object> exportOsgiService(Object bean, ExportOptions options) {
        EXPORTED.add(bean);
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
