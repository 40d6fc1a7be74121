package com.obvoto.atlassian.common.server.rest.filter.v2;

import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.container.ResourceInfo;

public abstract class AbstractFeature implements DynamicFeature {

    /**
     * This prefix is narrower than the v1 factory's: only resource classes under
     * com.obvoto.atlassian qualify.
     */
    protected boolean isOssPackage(ResourceInfo resourceInfo) {
        return resourceInfo.getResourceClass().getPackage().getName().startsWith("com.obvoto.atlassian");
    }

}
