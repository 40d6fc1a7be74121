// Stand-in for the host's plug-in framework API: an installed plug-in.
package com.atlassian.plugin;

public interface Plugin {

    PluginInformation getPluginInformation();
}
