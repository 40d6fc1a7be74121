// Stand-in for the host's wiki API: the wiki application, named.
package com.atlassian.confluence.plugin;

import com.atlassian.plugin.Application;

public class ConfluenceApplication implements Application {

    private final String key;

    public ConfluenceApplication(String key) {
        this.key = key;
    }
}
