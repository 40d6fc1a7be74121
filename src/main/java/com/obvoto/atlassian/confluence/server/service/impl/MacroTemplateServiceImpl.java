/*
 * Renders the macro Velocity template to a string and maps macro types to placeholder image file
 * names. render starts from createDefaultTemplateParams, which takes Confluence's default Velocity
 * context and overlays the base class defaults. It then adds the license and mode and renders into
 * a StringWriter, returning the text or, after an IOException, logging it and returning null.
 */
package com.obvoto.atlassian.confluence.server.service.impl;

import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.obvoto.atlassian.common.server.service.AbstractTemplateService;
import com.obvoto.atlassian.common.server.service.PluginService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.server.service.MacroTemplateService;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.service.ConnectPropertiesService;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@Singleton
public class MacroTemplateServiceImpl extends AbstractTemplateService implements MacroTemplateService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MacroTemplateServiceImpl.class);

    private static final String TEMPLATE = "/templates/velocity/macro/appContent.vm";

    @Inject
    public MacroTemplateServiceImpl(final ConnectPropertiesService connectPropertiesService,
            final ContextHolder contextHolder, final ContextParameterService contextParameterService, 
            final PluginService pluginService, final TemplateRenderer templateRenderer, 
            final UserService userService) {
        super(connectPropertiesService, contextHolder, pluginService, templateRenderer, 
                userService, contextParameterService);
    }

    @Override
    public String render(final String type, final String mode) {
        try (StringWriter stringWriter = new StringWriter()) {
            Map<String, Object> templateParams = createDefaultTemplateParams();
            // Added after the defaults, so these two keys override any default with the same name.
            templateParams.put("lic", pluginService.getLicense());
            templateParams.put("mode", mode);

            // Every type renders this same template; type is used only in the error log message.
            templateRenderer.render(TEMPLATE, templateParams, stringWriter);

            return stringWriter.toString();
        } catch (final IOException e) {
            LOGGER.error("An error occurred when rendering " + type, e);
        }

        // Reached only after an IOException, so callers must handle a null result.
        return null;
    }

    @Override
    public String getPlaceholderImage(final String type) {
        // A null type throws NullPointerException, because a switch on a String dereferences it;
        // unknown types return null.
        switch (type) {
            case "custom-charts":
                return "CustomChartsPlaceholder.png";
            case "simple-search":
                return "SimpleSearchPlaceholder.png";
            case "issue-list":
                return "IssueListPlaceholder.png";
            default:
                return null;
        }
    }

    @Override
    protected Map<String, Object> createDefaultTemplateParams() {
        final Map<String, Object> templateParams = MacroUtils.defaultVelocityContext();
        // Base class defaults are copied over Confluence's context, so they win on any shared key.
        templateParams.putAll(super.createDefaultTemplateParams());
        return templateParams;
    }

}
