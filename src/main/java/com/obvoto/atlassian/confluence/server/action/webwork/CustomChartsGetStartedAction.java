/*
 * Admin action whose page URL is rendered for the "get-started" page type through the base class.
 */
package com.obvoto.atlassian.confluence.server.action.webwork;

public class CustomChartsGetStartedAction
    extends AbstractCustomChartsConfluenceAction
{
    private static final String PAGE_TYPE = "get-started";

    @Override
    public String getPageUrl()
    {
        return super.getPageUrl(PAGE_TYPE);
    }
}
