/*
 * Answers the shared dashboard owner lookup for Server by always returning null, so no owner id is
 * ever reported.
 */
package com.obvoto.atlassian.confluence.server.service.impl;

import com.obvoto.atlassian.confluence.common.service.SharedDashboardOwnerService;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class SharedDashboardOwnerServiceImpl implements SharedDashboardOwnerService {

    @Override
    public String getOwnerId() {
        return null;
    }

}
