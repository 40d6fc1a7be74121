/*
 * Chart macro: shows the custom-charts app with a 265 by 239 editor placeholder, and uses the name
 * Chart in the static-view notice.
 */
package com.obvoto.atlassian.confluence.server.macro;

import com.atlassian.confluence.content.render.image.ImageDimensions;
import com.obvoto.atlassian.common.server.content.ContentRenderer;
import com.obvoto.atlassian.confluence.server.service.MacroService;

import javax.inject.Inject;

public class ChartMacro extends AbstractMacro {

  @Inject
  public ChartMacro(ContentRenderer contentRenderer,
                    MacroService macroService) {
    super(contentRenderer,
            macroService,
            "custom-charts",
            new ImageDimensions(265, 239), "Chart");
  }

}
