/*
 * An immutable value holding what a macro render needs besides its content type: the display mode,
 * the page id and version, and an optional macro id.
 */
package com.obvoto.atlassian.confluence.server.content;

import com.obvoto.atlassian.common.server.content.Content;

public class Macro extends Content {

  private final String mode;
  private final Long pageId;
  private final Integer pageVersion;
  private final String macroId;

  /**
   * The type goes to the Content base; AbstractMacro fills it with the app type and sets mode to
   * "preview" or "view".
   */
  public Macro(String type, String mode, Long pageId, Integer pageVersion, String macroId) {
    super(type);
    this.mode = mode;
    this.pageId = pageId;
    this.pageVersion = pageVersion;
    this.macroId = macroId;
  }

  public String getMode() {
    return mode;
  }

  public Long getPageId() {
    return pageId;
  }

  public Integer getPageVersion() {
    return pageVersion;
  }

  public String getMacroId() {
    return macroId;
  }
}
