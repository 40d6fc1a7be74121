/*
 * Reports this deployment as Confluence Server, returning the fixed ServerType.SERVER and
 * AtlassianProduct.CONFLUENCE values on every call.
 */
package com.obvoto.atlassian.confluence.server.service.impl;

import com.obvoto.microapp.platform.common.model.AtlassianProduct;
import com.obvoto.microapp.platform.common.model.ServerType;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class ServerTypeServiceImpl implements ServerTypeService {

    @Override
    public ServerType getServerType() {
        return ServerType.SERVER;
    }

    @Override
    public AtlassianProduct getProductType() {
        return AtlassianProduct.CONFLUENCE;
    }

}
