/*
 * Admin action that renders its page URL for the "settings" page type, reusing the base class's
 * context-path handling.
 */
package com.obvoto.atlassian.confluence.server.action.webwork;

public class CustomChartsSettingsAction
    extends AbstractCustomChartsConfluenceAction
{
    // Private constants
    private static final String PAGE_TYPE = "settings";


    // Public methods
    @Override
    public String getPageUrl()
    {
        return super.getPageUrl(PAGE_TYPE);
    }
}
