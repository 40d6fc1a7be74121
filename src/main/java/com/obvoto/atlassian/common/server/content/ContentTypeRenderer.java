package com.obvoto.atlassian.common.server.content;

/**
 * Renderer for given content type.
 */
public interface ContentTypeRenderer<T> {

    /**
     * Returns the content class T that this renderer accepts.
     */
    Class<T> getType();
    String renderHtml(String uri, T content);
    String renderUrl(String uri, T content);
}
