/*
 * Declares a contract with two lookups, one for the deployment kind as a ServerType value and one
 * for the product type.
 */
package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.model.v2.ServerType;
import com.obvoto.microapp.platform.common.model.AtlassianProduct;

public interface ServerTypeService {

    ServerType getServerType();

    AtlassianProduct getProductType();
}
