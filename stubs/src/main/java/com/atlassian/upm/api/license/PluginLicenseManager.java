// Stand-in for the host's plug-in licence API: knows the plug-in's key and answers that it has no licence.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public class PluginLicenseManager {

    private final String pluginKey;

    public PluginLicenseManager(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    public String getPluginKey() {
        return pluginKey;
    }

    /** There is no licence server here, so no plug-in ever has a licence. */
    public Option<PluginLicense> getLicense() {
        return Option.none();
    }
}
