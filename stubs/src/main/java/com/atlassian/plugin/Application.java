// Stand-in for the host's plug-in framework API: a host application.
package com.atlassian.plugin;

public interface Application {
}
