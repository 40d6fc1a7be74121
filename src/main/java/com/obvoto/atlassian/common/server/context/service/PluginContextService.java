/*
 * Builds a PluginConnectContext for each servlet request from headers, a cookie and the method and
 * URI. The request host is always passed as null. Session id comes from the cookie and otherwise
 * the header. Request id comes from its header and otherwise a fresh random UUID. Window id comes
 * from its header; otherwise a random UUID is created only when the plugin connect service says
 * the request needs Atlassian JWT verification.
 */
package com.obvoto.atlassian.common.server.context.service;

import com.obvoto.atlassian.common.server.context.PluginConnectContext;
import com.obvoto.atlassian.common.server.service.impl.PluginConnectService;
import com.obvoto.microapp.platform.common.context.service.ContextService;
import com.obvoto.microapp.platform.common.util.CookieUtils;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;

@Named
@Singleton
public class PluginContextService implements ContextService<PluginConnectContext> {

	private PluginConnectService pluginConnectService;

	@Inject
	public PluginContextService(PluginConnectService pluginConnectService) {
		this.pluginConnectService = pluginConnectService;
	}

	@Override
	public PluginConnectContext createContext(HttpServletRequest request) {

		return new PluginConnectContext(getRequestId(request), getSessionId(request), getWindowId(request), request.getMethod(), null, request.getRequestURI());
	}

	private String getSessionId(HttpServletRequest request) {

		String sessionId = CookieUtils.getCookieValue(request, "_custom_charts_sid");

		// The cookie takes precedence; the header is read only when no cookie value exists, and
		// both missing leaves null.
		if (sessionId == null) {
			sessionId = request.getHeader("X-OSS-SESSION-ID");
		}

		return sessionId;
	}

	private String getRequestId(HttpServletRequest request) {

		String requestId = request.getHeader("X-OSS-REQUEST-ID");

		if (requestId == null) {
			requestId = UUID.randomUUID().toString();
		}

		return requestId;
	}

	private String getWindowId(HttpServletRequest request) {

		String windowId = request.getHeader("X-OSS-WINDOW-ID");

		if (windowId == null) {

			// Without JWT verification and without the header, the window id stays null.
			if (pluginConnectService.requiresAtlassianJwtTokenVerification(request)) {
				windowId = UUID.randomUUID().toString();
			}
		}

		return windowId;
	}
}
