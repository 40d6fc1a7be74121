/*
 * Catalog of switchable features. Each has a display label, a STANDARD or DARK type, a
 * disabled-by-default flag, and optional product, server-type and LaunchDarkly flag settings.
 * Every shorter constructor delegates to the six-argument one and fills the settings it omits with
 * null, so the matching getters return null for those constants.
 */
package com.obvoto.atlassian.confluence.common.model;

import com.obvoto.microapp.platform.common.model.AtlassianProduct;
import com.obvoto.microapp.platform.common.model.ServerType;

public enum Feature {
    CUSTOM_CHARTS_TEMPLATES("Templates", FeatureType.STANDARD, false),
    SHARED_DASHBOARDS("Shared Dashboards", FeatureType.STANDARD, false),
    ISSUE_LISTS("Issue List gadget", FeatureType.STANDARD, false),
    /**
     * FIELD_MAPPING is the only DARK constant, and it is disabled by default as the constructor's
     * assertion requires.
     */
    FIELD_MAPPING("Field Mapping", FeatureType.DARK, true, AtlassianProduct.JIRA, ServerType.CLOUD),
    /**
     * DELTA_CACHE is the only constant with a LaunchDarkly flag, so getLaunchDarklyFeatureFlag
     * returns null for all the others.
     */
    DELTA_CACHE("Delta cache", FeatureType.STANDARD, false, ServerType.CLOUD, LaunchDarklyFeatureFlags.DELTA_CACHE),
    SUPPORT_PAGE("Support Page", FeatureType.STANDARD, true),
    LANDING_PAGE("Landing Page", FeatureType.STANDARD, true, AtlassianProduct.JIRA, ServerType.CLOUD),
    ;

    private final FeatureType type;
    private final String label;
    private final AtlassianProduct product;
    private final ServerType serverType;
    private final boolean disabledByDefault;
    private final LaunchDarklyFeatureFlags launchDarklyFeatureFlag;

    Feature(String label, FeatureType type, boolean disabledByDefault, AtlassianProduct product, ServerType serverType, LaunchDarklyFeatureFlags launchDarklyFeatureFlag) {
        // The rule that DARK implies disabledByDefault is checked only when assertions are enabled
        // with -ea. Otherwise a DARK constant with false would be accepted without notice.
        assert type == FeatureType.STANDARD || disabledByDefault : "Dark feature should always be disabled by default";
        this.label = label;
        this.type = type;
        this.disabledByDefault = disabledByDefault;
        this.product = product;
        this.serverType = serverType;
        this.launchDarklyFeatureFlag = launchDarklyFeatureFlag;
    }

    Feature(String label, FeatureType type, boolean disabledByDefault) {
        this(label, type, disabledByDefault, null, null, null);
    }

    Feature(String label, FeatureType type, boolean disabledByDefault, AtlassianProduct product) {
        this(label, type, disabledByDefault, product, null, null);
    }

    Feature(String label, FeatureType type, boolean disabledByDefault, ServerType serverType) {
        this(label, type, disabledByDefault, null, serverType, null);
    }

    Feature(String label, FeatureType type, boolean disabledByDefault, AtlassianProduct product, ServerType serverType) {
        this(label, type, disabledByDefault, product, serverType, null);
    }

    Feature(String label, FeatureType type, boolean disabledByDefault, ServerType serverType, LaunchDarklyFeatureFlags launchDarklyFeatureFlag) {
        this(label, type, disabledByDefault, null, serverType, launchDarklyFeatureFlag);
    }

    public FeatureType getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public AtlassianProduct getProduct() {
        return product;
    }

    public ServerType getServerType() {
        return serverType;
    }

    public boolean isDisabledByDefault() {
        return disabledByDefault;
    }

    public LaunchDarklyFeatureFlags getLaunchDarklyFeatureFlag() {
        return launchDarklyFeatureFlag;
    }

    /**
     * The two feature kinds. A DARK feature must also be disabled by default, per the
     * constructor's assertion.
     */
    public enum FeatureType {
        STANDARD, DARK
    }

}
