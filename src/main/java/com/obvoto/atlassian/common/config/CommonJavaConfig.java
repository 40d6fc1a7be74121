/*
 * Imports a fixed set of host application services from the OSGi service registry and registers
 * each one as a Spring bean. Plugin components can then receive these services by constructor
 * injection instead of looking them up. The @Import also brings the plugin accessor bean into the
 * same context. Each method stands alone, and Spring calls each once and shares the result as a
 * singleton.
 */
package com.obvoto.atlassian.common.config;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.cache.CacheFactory;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.atlassian.plugins.osgi.javaconfig.configs.beans.PluginAccessorBean;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Makes OSGi services, which cannot be picked up by component scanning, available as Spring beans
 * so they can be dependency injected.
 *
 * It also imports the PluginAccessorBean.
 */
@Configuration
@Import({ PluginAccessorBean.class })
public class CommonJavaConfig {

    // The bean name is the method name. Anything that refers to this service by name, such as a
    // @DependsOn list, must use activeObjects.
    @Bean
    public ActiveObjects activeObjects() {
        // Only the interface type is passed, so whichever service the registry offers under that
        // interface is used; no service property filter is applied.
        return OsgiServices.importOsgiService(ActiveObjects.class);
    }

    @Bean
    public ApplicationProperties applicationProperties() {
        return OsgiServices.importOsgiService(ApplicationProperties.class);
    }

    @Bean
    public CacheFactory cacheFactory() {
        return OsgiServices.importOsgiService(CacheFactory.class);
    }

    @Bean
    public EventPublisher eventPublisher() {
        return OsgiServices.importOsgiService(EventPublisher.class);
    }

    @Bean
    public LicenseHandler licenseHandler() {
        return OsgiServices.importOsgiService(LicenseHandler.class);
    }

    @Bean
    public PluginLicenseManager pluginLicenseManager() {
        return OsgiServices.importOsgiService(PluginLicenseManager.class);
    }

    @Bean
    public PluginSettingsFactory pluginSettingsFactory() {
        return OsgiServices.importOsgiService(PluginSettingsFactory.class);
    }

    // Registered as salUserManager rather than userManager, so injection by name must use that
    // name; injection by type is not affected by the name.
    @Bean
    public UserManager salUserManager() {
        return OsgiServices.importOsgiService(UserManager.class);
    }

    @Bean
    public TemplateRenderer templateRenderer() {
        return OsgiServices.importOsgiService(TemplateRenderer.class);
    }

}
