/*
 * Simple search macro: shows the simple-search app with a 520 by 60 editor placeholder; because
 * its name is null, a missing export image renders as empty HTML.
 */
package com.obvoto.atlassian.confluence.server.macro;

import com.atlassian.confluence.content.render.image.ImageDimensions;
import com.obvoto.atlassian.common.server.content.ContentRenderer;
import com.obvoto.atlassian.confluence.server.service.MacroService;

import javax.inject.Inject;

public class SimpleSearchMacro extends AbstractMacro {

  @Inject
  public SimpleSearchMacro(ContentRenderer contentRenderer,
                           MacroService macroService) {
    super(contentRenderer,
            macroService,
            "simple-search",
            new ImageDimensions(520, 60), null);
  }

}
