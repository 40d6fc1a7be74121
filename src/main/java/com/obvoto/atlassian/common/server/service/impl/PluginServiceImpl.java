/*
 * Answers questions about the running plugin by combining three platform services. The license
 * manager supplies the plugin key, and the plugin accessor looks up the plugin and its descriptor
 * information by that key. The license handler supplies the server id. Every call goes back to
 * these services, so nothing is held here beyond the injected references.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.obvoto.atlassian.common.server.service.PluginService;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.BooleanUtils;

/**
 * <p>
 * Implementation of a plugin service for the server application.
 * <p>
 */
@Named
@Singleton
public class PluginServiceImpl implements PluginService {

    private final LicenseHandler licenseHandler;
    private final PluginAccessor pluginAccessor;
    private final PluginLicenseManager pluginLicenseManager;

    @Inject
    public PluginServiceImpl(LicenseHandler licenseHandler, PluginAccessor pluginAccessor, PluginLicenseManager pluginLicenseManager) {
        this.licenseHandler = licenseHandler;
        this.pluginAccessor = pluginAccessor;
        this.pluginLicenseManager = pluginLicenseManager;
    }

    @Override
    public Plugin getPlugin() {
        return pluginAccessor.getPlugin(getPluginKey());
    }

    @Override
    public String getPluginKey() {
        return pluginLicenseManager.getPluginKey();
    }

    @Override
    public String getPluginVersion() {
        // A plugin the accessor cannot find yields an empty string instead of a version.
        return Optional.ofNullable(pluginAccessor.getPlugin(pluginLicenseManager.getPluginKey()))
                .map(plugin -> plugin.getPluginInformation().getVersion()).orElse("");
    }

    @Override
    public String getLicense() {
        // An absent license becomes null, which gives three outcomes: no license reads "none", a
        // valid one "active", and any other "inactive".
        PluginLicense pluginLicense = pluginLicenseManager.getLicense().getOrElse((PluginLicense) null);
        if (pluginLicense == null) {
            return "none";
        } else if (pluginLicense.isValid()) {
            return "active";
        }
        return "inactive";
    }

    @Override
    public boolean isLicenseEnabled() {
        // BooleanUtils reads values such as "true" or "yes" as true, and anything else, including
        // null, as false.
        return BooleanUtils.toBoolean(pluginAccessor.getPlugin(getPluginKey()).getPluginInformation().getParameters().get("atlassian-licensing-enabled"));
    }

    @Override
    public String getServerId() {
        return licenseHandler.getServerId();
    }
}
