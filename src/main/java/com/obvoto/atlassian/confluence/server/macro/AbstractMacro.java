/*
 * Base for Confluence macros that show one of the custom-charts apps. execute first resolves a
 * macro id. For PDF, Word or mobile output it then returns static HTML built from an image that
 * MacroService has stored. Otherwise it renders the app through ContentRenderer with the page id
 * and version. In preview, or when the page context differs from its original, it caches the macro
 * name and parameters with MacroService first and uses the mode "preview". Subclasses supply only
 * the app type, the placeholder size and the display name.
 */
package com.obvoto.atlassian.confluence.server.macro;

import com.atlassian.confluence.content.render.image.ImageDimensions;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.macro.DefaultImagePlaceholder;
import com.atlassian.confluence.macro.EditorImagePlaceholder;
import com.atlassian.confluence.macro.ImagePlaceholder;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.web.context.StaticHttpContext;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.obvoto.atlassian.common.server.content.ContentRenderer;
import com.obvoto.atlassian.confluence.server.service.MacroService;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class AbstractMacro implements Macro, EditorImagePlaceholder {

  /**
   * The app type is appended to this path, so ChartMacro's placeholder ends in type=custom-charts.
   */
  private final static String IMAGE_PATH = "/rest/custom-charts/1.0/app/placeholder?type=";

  protected final ContentRenderer contentRenderer;
  protected final MacroService macroService;
  protected final String appType;
  protected final ImageDimensions placeHolderDimensions;
  /**
   * Used only in the static-view notice; null makes that notice empty.
   */
  protected final String name;

  protected AbstractMacro(ContentRenderer contentRenderer,
                          MacroService macroService,
                          String appType,
                          ImageDimensions placeHolderDimensions,
                          String name) {
    this.contentRenderer = contentRenderer;
    this.macroService = macroService;
    this.appType = appType;
    this.placeHolderDimensions = placeHolderDimensions;
    this.name = name;
  }

  @Override
  public BodyType getBodyType() {
    return BodyType.NONE;
  }

  @Override
  public OutputType getOutputType() {
    return OutputType.BLOCK;
  }

  @Override
  public String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException {
    // The id is resolved before the view is chosen because both the stored image and the live
    // render are keyed by it; it may be null when no candidate is valid.
    String macroId = getMacroId(context, parameters);
    if (isStaticView(context)) { // static view
      return getStaticView(macroId);
    } else {
      long pageId = context.getEntity().getId();
      int pageVersion = context.getEntity().getVersion();
      boolean previewOrOtherPage = isPreview(context) || isPossiblyFromOtherPage(context);
      if (previewOrOtherPage) {
        macroService.cacheMacroPreview(pageId,
                pageVersion,
                macroId,
                getMacroName(context),
                getMacroParameters(context));
      }
      HttpServletRequest request = getRequest();
      // Without a request object the context path is empty, so the URL starts at the bare endpoint
      // path.
      String contextPath = request != null ? request.getContextPath() : "";
      // The content Macro is fully qualified because the simple name Macro is already taken by the
      // Confluence macro interface.
      return contentRenderer.renderHtml(contextPath,
          new com.obvoto.atlassian.confluence.server.content.Macro(appType,
              previewOrOtherPage ? "preview" : "view", context.getEntity().getId(), pageVersion, macroId));
    }
  }

  @Override
  public ImagePlaceholder getImagePlaceholder(Map<String, String> map, ConversionContext conversionContext) {
    // The editor shows the app's placeholder endpoint for this macro's type at the subclass's
    // fixed dimensions.
    return new DefaultImagePlaceholder(IMAGE_PATH + appType, true, placeHolderDimensions);
  }

  private String getStaticView(String macroId) {
    String image = macroService.getImage(macroId);
    // A blank or missing image yields a notice that names the macro, so name "Chart" gives "Chart
    // not exported. Please wait for the chart to fully load..."; a null name yields empty HTML.
    if (StringUtils.isBlank(image)) {
      return name == null ? "" : "<p>" + name + " not exported. Please wait for the " + name.toLowerCase() +
              " to fully load before exporting the page.</p>";
    } else {
      // The stored image string becomes the src of a full-width img tag.
      return "<img style=\"width:100%;\" src=\"" + image + "\"/>";
    }
  }

  protected String getMacroId(ConversionContext context, Map<String, String> parameters) {
    ContentEntityObject page = context.getPageContext().getEntity();
    String macroName = getMacroName(context);
    String macroId;

    // Requires the context to carry a macroDefinition property; without it the cast yields null
    // and the next line throws.
    MacroDefinition macroDefinition = (MacroDefinition) context.getProperty("macroDefinition");
    // The definition's own identifier is used only if MacroService confirms it for this page id
    // and version, the macro name and the id parameter.
    macroId = macroDefinition.getMacroIdentifier().map(macroIdentifier -> macroIdentifier.getId()).orElse(null);
    String parameterId = parameters.getOrDefault("id", null);

    if (StringUtils.isNotBlank(macroId) &&
            macroService.isValidMacroId(page.getId(), page.getVersion(), macroId, macroName, parameterId)) {
      return macroId;
    }

    // fall back to the macro id list of the context
    List<MacroId> macroIds = (List<MacroId>) context.getProperty("macroIdList");
    if (CollectionUtils.isNotEmpty(macroIds)) {
      for (MacroId macroIdentifier : macroIds) {
        if (macroService.isValidMacroId(page.getId(), page.getVersion(), macroIdentifier.getId(), macroName, parameterId)) {
          macroId = macroIdentifier.getId();
          break;
        }
      }
    }
    return macroId;
  }

  protected String getMacroName(ConversionContext context) {
    return (String)context.getProperty("macroName");
  }

  protected Map<String, String> getMacroParameters(ConversionContext context) {
    MacroDefinition macroDefinition = (MacroDefinition) context.getProperty("macroDefinition");
    return macroDefinition.getParameters();
  }

  /**
   * PDF and Word exports and mobile devices get the static image instead of the live app.
   */
  protected boolean isStaticView(ConversionContext context) {
    String outputType = context.getOutputType();
    return "pdf".equals(outputType)
            || "word".equals(outputType)
            || "mobile".equals(context.getOutputDeviceType());
  }

  protected boolean isPreview(ConversionContext context) {
    String outputType = context.getOutputType();
    return "preview".equals(outputType);
  }

  protected boolean isPossiblyFromOtherPage(ConversionContext context) {
    // the page context differs from its original context when rendered from another page
    return !context.getPageContext().equals(context.getPageContext().getOriginalContext());
  }

  // Looks up the current request reflectively, via getActiveRequest or else getRequest.
  protected HttpServletRequest getRequest() {
    // getActiveRequest is tried first and getRequest only if it does not exist; any reflection
    // failure or non-request result gives null, which execute turns into an empty context path.
    final StaticHttpContext staticHttpContext = new StaticHttpContext();
    Class clazz = staticHttpContext.getClass();
    try {
      Method method;
      try {
        method = clazz.getMethod("getActiveRequest");
      } catch (NoSuchMethodException e) {
        method = clazz.getMethod("getRequest");
      }

      Object req = method.invoke(staticHttpContext);
      return req instanceof HttpServletRequest ? (HttpServletRequest) req : null;
    } catch (Exception e) {
      return null;
    }
  }
}
