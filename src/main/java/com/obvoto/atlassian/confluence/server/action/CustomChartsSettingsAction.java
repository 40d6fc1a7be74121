/*
 * Action for the custom-charts page of type "settings", whose URL comes from the base class's
 * getPageUrl(String).
 */
package com.obvoto.atlassian.confluence.server.action;

public class CustomChartsSettingsAction extends AbstractCustomChartsConfluenceAction {
  private static final String PAGE_TYPE = "settings";

  @Override
  public String getPageUrl() {
    return super.getPageUrl(PAGE_TYPE);
  }
}
