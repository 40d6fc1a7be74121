/*
 * Base Confluence action for the custom-charts pages. It supplies the values
 * CustomChartsActionSupport exposes: the XSRF token and its name, the context and base paths, the
 * image resource path, the application and the plugin. It builds page URLs through an injected
 * ContentRenderer, and subclasses only choose a page type to pass to getPageUrl(String).
 * contentRenderer and pluginService arrive by setter injection and must be set before the URL,
 * image path or plugin methods are called.
 */
package com.obvoto.atlassian.confluence.server.action;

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

public abstract class AbstractCustomChartsConfluenceAction extends ConfluenceActionSupport implements CustomChartsActionSupport {
  /**
   * Appended to the servlet context path by getBasePath. For example, context path "/confluence"
   * gives "/confluence/admin/oss/custom-charts".
   */
  protected static final String ACTION_PATH = "/admin/oss/custom-charts";

  private ContentRenderer contentRenderer;
  private PluginService pluginService;

  @Override
  @PermittedMethods({HttpMethod.GET})
  public String execute() throws Exception {
    return super.execute();
  }

  @Override
  public String doDefault() throws Exception {
    return super.doDefault();
  }

  public String getXsrfToken() {
    // Creates a new generator on each call and asks it for the token tied to the current request.
    XsrfTokenGenerator tokenGenerator = new SimpleXsrfTokenGenerator();
    return tokenGenerator.generateToken(getCurrentRequest());
  }

  public String getXsrfTokenName() {
    XsrfTokenGenerator tokenGenerator = new SimpleXsrfTokenGenerator();
    return tokenGenerator.getXsrfTokenName();
  }

  /**
   * Same value as getXsrfToken, offered under a second property name.
   */
  public String getAtlToken() {
    return getXsrfToken();
  }

  @Override
  public String getContextPath() {
    return getCurrentRequest().getContextPath();
  }

  @Override
  public String getBasePath() {
    return getContextPath() + ACTION_PATH;
  }

  @Override
  public Application getCurrentApplication() {
    return new ConfluenceApplication("confluence");
  }

  @Override
  public String getActionSuffix() {
    return "action";
  }

  @Override
  public String getImagesPath() {
    // For example, context path "/confluence" and plugin key k give
    // "/confluence/download/resources/k/images".
    return getCurrentRequest().getContextPath() + "/download/resources/" + pluginService.getPluginKey() + "/images";
  }

  @Override
  public Plugin getPlugin() {
    // pluginAccessor is inherited from the Confluence action base class and looks up the plugin
    // registered under the key that pluginService reports.
    return pluginAccessor.getPlugin(pluginService.getPluginKey());
  }

  protected String getPageUrl(String type) {
    // Wraps the type in a Page and lets contentRenderer build the URL against the current context
    // path.
    Page page = new Page(type);
    return contentRenderer.renderUrl(getContextPath(), page);
  }

  public void setContentRenderer(ContentRenderer contentRenderer) {
    this.contentRenderer = contentRenderer;
  }

  public void setPluginService(PluginService pluginService) {
    this.pluginService = pluginService;
  }
}
