/*
 * Renders Content for a URI either as HTML or as a URL, and supplies a context token.
 */
package com.obvoto.atlassian.common.server.content;

import com.obvoto.atlassian.confluence.common.model.context.ContextTokenDto;

/**
 * Renderer of content.
 */
public interface ContentRenderer {

    String renderHtml(String uri, Content content);
    String renderUrl(String uri, Content content);

    ContextTokenDto getContextToken();

}
