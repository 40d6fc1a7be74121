/*
 * Gives access to this plugin's descriptor, key, version, license details and the server id.
 */
package com.obvoto.atlassian.common.server.service;

import com.atlassian.plugin.Plugin;

public interface PluginService {


    Plugin getPlugin();


    String getPluginKey();


    String getPluginVersion();


    String getLicense();


    boolean isLicenseEnabled();


    String getServerId();


}
