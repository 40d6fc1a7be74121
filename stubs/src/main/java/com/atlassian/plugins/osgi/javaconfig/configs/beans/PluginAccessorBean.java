// Stand-in for the host's OSGi Java-config API: configuration that supplies the host's PluginAccessor bean.
package com.atlassian.plugins.osgi.javaconfig.configs.beans;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PluginAccessorBean {

    @Bean
    public PluginAccessor pluginAccessor() {
        return OsgiServices.importOsgiService(PluginAccessor.class);
    }
}
