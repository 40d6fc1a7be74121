/*
 * Base class for the plugin's Confluence admin actions under /admin/oss/custom-charts. It limits
 * execute to GET, supplies XSRF token values and path helpers from the current request, and
 * renders page URLs through the ContentRenderer for a page type that each subclass names. The
 * renderer and plugin service arrive through setters and must be set before the image path, plugin
 * lookup or page URL helpers run.
 */
package com.obvoto.atlassian.confluence.server.action.webwork;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.plugin.ConfluenceApplication;
import com.atlassian.plugin.Application;
import com.atlassian.plugin.Plugin;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.atlassian.xwork.SimpleXsrfTokenGenerator;
import com.atlassian.xwork.XsrfTokenGenerator;
import com.obvoto.atlassian.common.server.action.CustomChartsActionSupport;
import com.obvoto.atlassian.common.server.content.ContentRenderer;
import com.obvoto.atlassian.common.server.content.Page;
import com.obvoto.atlassian.common.server.service.PluginService;

public abstract class AbstractCustomChartsConfluenceAction
    extends ConfluenceActionSupport
    implements CustomChartsActionSupport
{
    // Protected constants
    protected static final String ACTION_PATH = "/admin/oss/custom-charts";


    // Private variables
    private ContentRenderer contentRenderer;
    /**
     * Both fields stay null until their setters are called, and getImagesPath, getPlugin and
     * getPageUrl dereference them without checks.
     */
    private PluginService pluginService;

    // Public methods
    @Override
    @PermittedMethods({HttpMethod.GET})
    public String execute() throws Exception
    {
        // Overridden only to attach @PermittedMethods, which restricts this entry point to GET;
        // the body delegates unchanged.
        return super.execute();
    }


    @Override
    public String doDefault() throws Exception
    {
        return super.doDefault();
    }


    public String getXsrfToken()
    {
        // A new generator is built on each call and the token is derived from the current request;
        // getAtlToken returns the same value.
        XsrfTokenGenerator tokenGenerator = new SimpleXsrfTokenGenerator();
        return tokenGenerator.generateToken(getCurrentRequest());
    }


    public String getXsrfTokenName()
    {
        XsrfTokenGenerator tokenGenerator = new SimpleXsrfTokenGenerator();
        return tokenGenerator.getXsrfTokenName();
    }


    public String getAtlToken()
    {
        return getXsrfToken();
    }


    @Override
    public String getContextPath()
    {
        return getCurrentRequest().getContextPath();
    }


    @Override
    public String getBasePath()
    {
        // For a context path of "/wiki" this yields "/wiki/admin/oss/custom-charts", and an empty
        // context path leaves just the action path.
        return getContextPath() + ACTION_PATH;
    }

    @Override
    public Application getCurrentApplication()
    {
        return new ConfluenceApplication("confluence");
    }

    @Override
    public String getActionSuffix()
    {
        return "action";
    }


    @Override
    public String getImagesPath()
    {
        // For context "/wiki" and plugin key k this gives "/wiki/download/resources/k/images".
        return getCurrentRequest().getContextPath() + "/download/resources/" + pluginService.getPluginKey() + "/images";
    }


    @Override
    public Plugin getPlugin()
    {
        // pluginAccessor is inherited from the Confluence action support, and the lookup uses the
        // key from the injected plugin service.
        return pluginAccessor.getPlugin(pluginService.getPluginKey());
    }


    // Protected methods
    protected String getPageUrl(final String type)
    {
        // Wraps the subclass's page type in a Page and lets the renderer build the URL relative to
        // the current context path.
        Page page = new Page(type);
        return this.contentRenderer.renderUrl(getContextPath(), page);
    }


    public void setContentRenderer(ContentRenderer contentRenderer)
    {
        this.contentRenderer = contentRenderer;
    }


    public void setPluginService(PluginService pluginService)
    {
        this.pluginService = pluginService;
    }
}
