/*
 * Declares the getters an action supplies for its context, base and image paths, action suffix,
 * page URL, current application and plugin.
 */
package com.obvoto.atlassian.common.server.action;

import com.atlassian.plugin.Application;
import com.atlassian.plugin.Plugin;

public interface CustomChartsActionSupport {

    String getContextPath();

    String getBasePath();

    Application getCurrentApplication();

    String getActionSuffix();

    String getImagesPath();

    Plugin getPlugin();

    String getPageUrl();
}
