/*
 * Turns a Macro into a link to the custom-charts app endpoint, either embedded in a Velocity
 * template or as a bare URL. Both paths build the same query map, then pass it with the context
 * path to the inherited createUrl. The map holds the macro's fields, the current user's admin
 * flag, the product name and a timestamp.
 */
package com.obvoto.atlassian.confluence.server.content;

import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.obvoto.atlassian.common.server.content.AbstractContentTypeRenderer;
import com.obvoto.atlassian.common.server.security.service.SecurityService;
import com.obvoto.atlassian.common.server.service.PluginService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.microapp.platform.common.jwt.service.JwtService;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;

@Named @Singleton
public class MacroRenderer extends AbstractContentTypeRenderer<Macro> {

  private final static String TEMPLATE = "/templates/velocity/module/macro.vm";
  private final static String PRODUCT = "confluence";
  private final static String URI_PATH = "/rest/custom-charts/1.0/app";

  @Inject
  public MacroRenderer(JwtService jwtService, PluginService pluginService,
                       SecurityService securityService, UserService userService) {
    super(jwtService, pluginService, securityService, userService);
  }

  @Override
  public Class<Macro> getType() {
    return Macro.class;
  }

  @Override
  public String renderHtml(String contextPath, Macro module) {
    Map<String, String> query = createQuery(module);
    // Starts from Confluence's default Velocity context, so the template sees the standard objects
    // alongside url.
    Map<String, Object> templateParams = MacroUtils.defaultVelocityContext();
    templateParams.put("url", createUrl(contextPath + URI_PATH, query));
    return VelocityUtils.getRenderedTemplate(TEMPLATE, templateParams);
  }

  @Override
  public String renderUrl(String contextPath, Macro module) {
    Map<String, String> query = createQuery(module);
    return createUrl(contextPath + URI_PATH, query);
  }

  /**
   * pageId and pageVersion are turned into strings by concatenation, so a null value becomes the
   * text "null"; macroId is left out when it is blank.
   */
  private Map<String, String> createQuery(Macro module) {
    Map<String, String> query = new HashMap<>();
    query.put("type", module.getType());
    query.put("mode", module.getMode());
    query.put("pageId", "" + module.getPageId());
    query.put("pageVersion", "" + module.getPageVersion());
    if (StringUtils.isNotBlank(module.getMacroId())) {
      query.put("macroId", module.getMacroId());
    }
    // join blocks the render until the admin check completes.
    query.put("isAdmin", "" + userService.isAdmin().join());
    query.put("product", PRODUCT);
    // The current time in milliseconds makes successive URLs differ, so a cached response is not
    // reused.
    query.put("noCache", "" + System.currentTimeMillis());

    return query;
  }


}
