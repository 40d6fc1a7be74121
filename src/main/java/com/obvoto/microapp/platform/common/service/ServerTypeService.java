/*
 * Declares two parameterless queries, one returning the ServerType and one returning the
 * AtlassianProduct type.
 */
package com.obvoto.microapp.platform.common.service;

import com.obvoto.microapp.platform.common.model.AtlassianProduct;
import com.obvoto.microapp.platform.common.model.ServerType;

public interface ServerTypeService {

  ServerType getServerType();

  AtlassianProduct getProductType();

}
