/*
 * Declares how the Connect record for an HTTP request is resolved, given that request and a
 * Connect-typed Context.
 */
package com.obvoto.microapp.platform.common.service;

import com.obvoto.microapp.platform.common.context.Context;
import com.obvoto.microapp.platform.common.model.Connect;

import javax.servlet.http.HttpServletRequest;

public interface ForgeContextService {

  Connect getConnect(HttpServletRequest request, Context<Connect> cContext);

}
