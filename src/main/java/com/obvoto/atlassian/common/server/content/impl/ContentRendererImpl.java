/*
 * Picks a type-specific renderer for a content object and delegates HTML or URL rendering to it,
 * and builds a context token for the current user. Both render methods go through getRenderer and
 * return null when no injected renderer declares the content's exact runtime class, so callers
 * must handle a null result. getContextToken signs a token from the security service's client key
 * and UTF-8 shared secret plus the current user key.
 */
package com.obvoto.atlassian.common.server.content.impl;

import com.obvoto.atlassian.common.server.content.Content;
import com.obvoto.atlassian.common.server.content.ContentRenderer;
import com.obvoto.atlassian.common.server.content.ContentTypeRenderer;
import com.obvoto.atlassian.common.server.security.service.SecurityService;
import com.obvoto.atlassian.confluence.common.model.context.ContextTokenDto;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.microapp.platform.common.jwt.service.JwtService;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named("contentRenderer")
@Singleton
public class ContentRendererImpl implements ContentRenderer {

	/**
	 * Searched in list order, so when two renderers declare the same type the earlier one wins.
	 */
	private final List<ContentTypeRenderer> contentTypeRenderers;
	private final JwtService jwtService;
	private final SecurityService securityService;
	private final UserService userService;

	@Inject
	public ContentRendererImpl(List<ContentTypeRenderer> contentTypeRenderers, JwtService jwtService, SecurityService securityService, UserService userService) {
		this.contentTypeRenderers = contentTypeRenderers;
		this.jwtService = jwtService;
		this.securityService = securityService;
		this.userService = userService;
	}

	@Override
	public String renderHtml(String contextPath, Content content) {

		ContentTypeRenderer contentTypeRenderer = getRenderer(content);

		// No renderer matches this content class, so there is nothing to delegate to.
		if (contentTypeRenderer == null) {
			return null;
		}

		return contentTypeRenderer.renderHtml(contextPath, content);
	}

	@Override
	public String renderUrl(String contextPath, Content content) {

		ContentTypeRenderer contentTypeRenderer = getRenderer(content);

		if (contentTypeRenderer == null) {
			return null;
		}

		return contentTypeRenderer.renderUrl(contextPath, content);
	}

	@Override
	public ContextTokenDto getContextToken() {
		// The shared secret is turned into UTF-8 bytes before being handed to the JWT service.
		return new ContextTokenDto(jwtService.createAtlassianContextToken(securityService.getClientKey(), securityService.getSharedSecret().getBytes(StandardCharsets.UTF_8),
			userService.getCurrentUserKey()));
	}

	/**
	 * Matching uses class identity, not instanceof, so a subclass of Page is not picked up by a
	 * renderer declaring Page.class; a null content throws on getClass.
	 */
	private ContentTypeRenderer getRenderer(Content content) {

		return contentTypeRenderers.stream()
			.filter(ctr -> content.getClass() == ctr.getType())
			.findFirst()
			.orElse(null);
	}
}
