// Stand-in for the host's wiki API: the context a macro is rendered in (the host stand-in implements it).
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;

public interface ConversionContext {

    ContentEntityObject getEntity();

    PageContext getPageContext();

    Object getProperty(String name);

    String getOutputType();

    String getOutputDeviceType();
}
