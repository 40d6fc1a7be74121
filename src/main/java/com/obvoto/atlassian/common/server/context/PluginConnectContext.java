/*
 * Request context whose connect type is PluginConnect; its constructor passes request id, session,
 * window, method, host and URI unchanged to the platform Context base.
 */
package com.obvoto.atlassian.common.server.context;

import com.obvoto.atlassian.common.server.model.PluginConnect;
import com.obvoto.microapp.platform.common.context.Context;

public class PluginConnectContext extends Context<PluginConnect> {

	public PluginConnectContext(String requestId, String sessionId, String windowId, String requestMethod, String requestHost, String requestUri) {
		super(requestId, sessionId, windowId, requestMethod, requestHost, requestUri);
	}
}
