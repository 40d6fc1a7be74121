// Stand-in for the host's wiki API: a macro that shows an image in the editor.
package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

import java.util.Map;

public interface EditorImagePlaceholder {

    ImagePlaceholder getImagePlaceholder(Map<String, String> parameters, ConversionContext context);
}
