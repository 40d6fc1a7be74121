/*
 * Base for services that render templates. It holds the collaborators and builds the default
 * parameter map that every template receives. The map combines the current request context
 * (session and refresh tokens, window and session ids, gadget id), the admin status, the plugin
 * key and the server id. Whether WebResourceManager offers getRequiredResources(UrlMode) is probed
 * once by reflection in the constructor and passed to templates as isUrlMode.
 */
package com.obvoto.atlassian.common.server.service;

import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.webresource.api.UrlMode;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.microapp.platform.common.context.Context;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.service.ConnectPropertiesService;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractTemplateService {

    protected final ConnectPropertiesService connectPropertiesService;
    protected final ContextHolder contextHolder;

    protected final PluginService pluginService;
    protected final TemplateRenderer templateRenderer;
    protected final UserService userService;
    protected final ContextParameterService contextParameterService;
    /**
     * Computed once at construction, so the reflective probe is not repeated for each render.
     */
    private final boolean isUrlMode;

    protected AbstractTemplateService(
            ConnectPropertiesService connectPropertiesService,
            ContextHolder contextHolder,
            PluginService pluginService,
            TemplateRenderer templateRenderer,
            UserService userService,
            ContextParameterService contextParameterService) {
        this.connectPropertiesService = connectPropertiesService;
        this.contextHolder = contextHolder;
        this.pluginService = pluginService;
        this.templateRenderer = templateRenderer;
        this.userService = userService;
        this.contextParameterService = contextParameterService;
        isUrlMode = isUrlMode();
    }

    /**
     * Needs a current context: the context and its session and refresh tokens are dereferenced
     * without null checks. The admin check blocks on join() until its future completes, and a
     * failed future surfaces as a CompletionException.
     */
    protected Map<String, Object> createDefaultTemplateParams() {
        Context<?> context = contextHolder.getContext();
        Map<String, Object> templateParams = new HashMap<>();
        templateParams.put("pluginKey", connectPropertiesService.getAtlassianPluginKey());
        templateParams.put("isAdmin", userService.isAdmin().join());
        templateParams.put("ossAuthToken", context.getSessionToken().getValue());
        templateParams.put("ossAuthTokenExpiry", context.getSessionToken().getExpiryTime());
        templateParams.put("ossRefreshToken", context.getRefreshToken().getValue());
        templateParams.put("gadgetId", contextParameterService.getGadgetId(context));
        templateParams.put("windowId", context.getWindowId());
        templateParams.put("sessionId", context.getSessionId());
        // The UrlMode constant itself is passed, so templates can hand it to resource calls.
        templateParams.put("urlModeAbsolute", UrlMode.ABSOLUTE);
        templateParams.put("isUrlMode", isUrlMode);

        // Stored under atlassianCloudId, but the value comes from pluginService.getServerId().
        templateParams.put("atlassianCloudId", pluginService.getServerId());

        return templateParams;
    }

    // checks whether WebResourceManager offers getRequiredResources(UrlMode)
    private boolean isUrlMode() {
        try {
            Class webResourceManagerClass =
                    getClass()
                            .getClassLoader()
                            .loadClass("com.atlassian.webresource.api.WebResourceManager");
            // loadClass signals an absent class with ClassNotFoundException, and getMethod signals
            // an absent method with NoSuchMethodException. In practice false comes from the catch
            // below.
            if (webResourceManagerClass == null) {
                return false;
            }
            Method getRequiredResourcesMethod = webResourceManagerClass.getMethod("getRequiredResources", UrlMode.class);
            return getRequiredResourcesMethod != null;
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return false;
        }
    }
}
