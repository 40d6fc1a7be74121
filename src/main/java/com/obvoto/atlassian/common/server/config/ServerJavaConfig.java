/*
 * Spring configuration that makes host application services available as beans. Each bean method
 * fetches the service from the OSGi service registry through OsgiServices.importOsgiService
 * instead of constructing it, and @Import adds the bean definitions of PluginAccessorBean to the
 * same context.
 */
package com.obvoto.atlassian.common.server.config;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.atlassian.plugins.osgi.javaconfig.configs.beans.PluginAccessorBean;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(value = {
        PluginAccessorBean.class
})
public class ServerJavaConfig {
    @Bean
    public ActiveObjects activeObjects() {
        return OsgiServices.importOsgiService(ActiveObjects.class);
    }

    @Bean
    public ApplicationProperties applicationProperties() {
        return OsgiServices.importOsgiService(ApplicationProperties.class);
    }

    @Bean
    public EventPublisher eventPublisher() {
        return OsgiServices.importOsgiService(EventPublisher.class);
    }

    @Bean
    public PluginLicenseManager pluginLicenseManager() {
        return OsgiServices.importOsgiService(PluginLicenseManager.class);
    }

    @Bean
    public PluginSettingsFactory pluginSettingsFactory() {
        return OsgiServices.importOsgiService(PluginSettingsFactory.class);
    }

    // The fully qualified type and the distinct bean name salUserManager keep this SAL UserManager
    // apart from the com.atlassian.user UserManager that ConfluenceJavaConfig registers as
    // userManager.
    @Bean
    public com.atlassian.sal.api.user.UserManager salUserManager() {
        return OsgiServices.importOsgiService(com.atlassian.sal.api.user.UserManager.class);
    }

    @Bean
    public TemplateRenderer templateRenderer() {
        return OsgiServices.importOsgiService(TemplateRenderer.class);
    }
}
