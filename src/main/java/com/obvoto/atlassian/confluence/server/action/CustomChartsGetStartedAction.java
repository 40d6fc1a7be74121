/*
 * Action for the custom-charts page of type "get-started", whose URL comes from the base class's
 * getPageUrl(String).
 */
package com.obvoto.atlassian.confluence.server.action;

public class CustomChartsGetStartedAction extends AbstractCustomChartsConfluenceAction {
  private static final String PAGE_TYPE = "get-started";

  @Override
  public String getPageUrl() {
    return super.getPageUrl(PAGE_TYPE);
  }
}
