// Stand-in for the host's wiki API: base class of admin page actions. The host stand-in fills
// pluginAccessor through its setter and sets the current request on StaticHttpContext.
package com.atlassian.confluence.core;

import com.atlassian.confluence.web.context.StaticHttpContext;
import com.atlassian.plugin.PluginAccessor;

import javax.servlet.http.HttpServletRequest;

public class ConfluenceActionSupport {

    protected PluginAccessor pluginAccessor;

    /** Returns the result name "success". */
    public String execute() throws Exception {
        return "success";
    }

    /** Returns the result name "input". */
    public String doDefault() throws Exception {
        return "input";
    }

    public HttpServletRequest getCurrentRequest() {
        return new StaticHttpContext().getActiveRequest();
    }

    public void setPluginAccessor(PluginAccessor pluginAccessor) {
        this.pluginAccessor = pluginAccessor;
    }
}
