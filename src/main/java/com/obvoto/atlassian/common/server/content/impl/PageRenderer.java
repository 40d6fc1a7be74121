/*
 * Renders Page content as a URL pointing into the app's REST path; renderHtml throws
 * NotImplementedException instead of producing markup. renderUrl collects the page type, the
 * product name and a timestamp into a query map. It then passes that map and contextPath plus
 * URI_PATH to the inherited createUrl. The product value comes from the server type service.
 */
package com.obvoto.atlassian.common.server.content.impl;

import com.obvoto.atlassian.common.server.content.AbstractContentTypeRenderer;
import com.obvoto.atlassian.common.server.content.Page;
import com.obvoto.atlassian.common.server.security.service.SecurityService;
import com.obvoto.atlassian.common.server.service.PluginService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.microapp.platform.common.jwt.service.JwtService;
import com.obvoto.microapp.platform.common.model.AtlassianProduct;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.NotImplementedException;

@Named
@Singleton
public class PageRenderer extends AbstractContentTypeRenderer<Page> {

	/**
	 * Appended to the caller's context path, e.g. "/wiki" becomes
	 * "/wiki/rest/custom-charts/1.0/app".
	 */
	private static final String URI_PATH = "/rest/custom-charts/1.0/app";

	private final ServerTypeService serverTypeService;

	@Inject
	protected PageRenderer(JwtService jwtService, PluginService pluginService,
						   SecurityService securityService, UserService userService, ServerTypeService serverTypeService) {

		super(jwtService, pluginService, securityService, userService);

		this.serverTypeService = serverTypeService;
	}

	@Override
	public Class<Page> getType() {
		return Page.class;
	}

	@Override
	public String renderHtml(String contextPath, Page content) {
		throw new NotImplementedException((String) null);
	}

	@Override
	public String renderUrl(String contextPath, Page content) {

		Map<String, String> query = new HashMap<String, String>();
		query.put("type", content.getType());
		query.put("product", getProductType());
		// The current time in milliseconds makes the URL differ on each call made in a different
		// millisecond.
		query.put("noCache", "" + System.currentTimeMillis());

		return createUrl(contextPath + URI_PATH, query);
	}

	private String getProductType() {
		// Only CONFLUENCE maps to "confluence"; any other product type, including null, yields
		// "jira".
		return serverTypeService.getProductType() == AtlassianProduct.CONFLUENCE ? "confluence" : "jira";
	}
}
