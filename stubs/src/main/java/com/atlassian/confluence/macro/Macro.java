// Stand-in for the host's wiki API: a macro module that renders into a page.
package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

import java.util.Map;

public interface Macro {

    /**
     * This stub has only NONE, while the real BodyType also has PLAIN_TEXT and RICH_TEXT, just as
     * the real OutputType also has INLINE.
     */
    enum BodyType {
        NONE
    }

    enum OutputType {
        BLOCK
    }

    BodyType getBodyType();

    OutputType getOutputType();

    String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException;
}
