/*
 * Supplies the connect platform with facts about the host product, drawn from SAL
 * ApplicationProperties and the plugin key: the product follows from the platform id, and the
 * context path is the relative base URL.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.obvoto.atlassian.common.server.service.PluginService;
import com.obvoto.microapp.platform.common.model.AtlassianProduct;
import com.obvoto.microapp.platform.common.service.ConnectPropertiesService;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class PluginConnectPropertiesService implements ConnectPropertiesService {
    private final ApplicationProperties applicationProperties;
    private final PluginService pluginService;

    @Inject
    public PluginConnectPropertiesService(final ApplicationProperties applicationProperties,
                                          final PluginService pluginService) {
        this.applicationProperties = applicationProperties;
        this.pluginService = pluginService;
    }

    @Override
    public AtlassianProduct getAtlassianProduct() {
        // "conf" maps to CONFLUENCE, "jira" to JIRA and any other id to UNKNOWN; a null platform
        // id makes the string switch throw NullPointerException.
        switch (applicationProperties.getPlatformId()) {
            case "conf":
                return AtlassianProduct.CONFLUENCE;
            case "jira":
                return AtlassianProduct.JIRA;
            default:
                return AtlassianProduct.UNKNOWN;
        }
    }

    @Override
    public String getAtlassianPluginKey() {
        return pluginService.getPluginKey();
    }

    @Override
    public String getContextPath() {
        // RELATIVE mode yields only the path part of the base URL without scheme or host, for
        // example "/confluence", or an empty string when deployed at the root.
        return applicationProperties.getBaseUrl(UrlMode.RELATIVE);
    }
}
