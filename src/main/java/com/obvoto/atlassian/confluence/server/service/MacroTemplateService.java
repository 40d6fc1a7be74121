package com.obvoto.atlassian.confluence.server.service;

/**
 * The app page is rendered for a macro type and the mode the app opens in.
 */
public interface MacroTemplateService {

    /**
     * Renders the Template for the given macro type and mode. 
     * @param type The Macro type.
     * @param mode The mode the app opens in.
     * @return The rendered template.
     */
    String render(String type, String mode);
    
    /**
     * Retrieves an empty image for Placeholder purposes.
     * 
     * @param macroName The name of the macro for which the Placeholder image is needed.
     * @return A string with the Placeholder image.
     */
    String getPlaceholderImage(String macroName);
}
