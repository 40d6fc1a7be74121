// Stand-in for the host's plug-in framework API: finds installed plug-ins (the host stand-in implements it).
package com.atlassian.plugin;

public interface PluginAccessor {

    /** Returns null when no plug-in has that key. */
    Plugin getPlugin(String key);
}
