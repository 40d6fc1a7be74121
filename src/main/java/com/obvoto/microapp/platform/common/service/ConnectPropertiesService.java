/*
 * Declares Atlassian app properties whose defaults all return null, so implementers override only
 * what they supply and callers must expect null.
 */
package com.obvoto.microapp.platform.common.service;

import com.obvoto.microapp.platform.common.model.AtlassianProduct;

public interface ConnectPropertiesService {
  default AtlassianProduct getAtlassianProduct() {
    return null;
  }

  default String getAtlassianPluginKey() {
    return null;
  }

  default String getAtlassianAppId() {
    return null;
  }

  default String getContextPath() {
    return null;
  }
}
