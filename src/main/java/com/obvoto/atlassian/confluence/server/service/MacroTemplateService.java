package com.obvoto.atlassian.confluence.server.service;

/**
 * Macro parameters arrive as one string rather than a map, so callers serialize them before
 * rendering.
 */
public interface MacroTemplateService {

    /**
     * Renders the Template with the given Parameters. 
     * @param templateName The name of the Macro Template.
     * @param macroParams The Macro Parameters.
     * @return The rendered template.
     */
    String render(String templateName, String macroParams);
    
    /**
     * Retrieves an empty image for Placeholder purposes.
     * 
     * @param macroName The name of the macro for which the Placeholder image is needed.
     * @return A string with the Placeholder image.
     */
    String getPlaceholderImage(String macroName);
}
