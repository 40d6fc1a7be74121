/*
 * Pairs a stream with its content type, both fixed at construction and handed out unchanged by the
 * getters.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.io.InputStream;

/**
 * A binary response body with its content type. Not a JSON type: a request for this class gets
 * the raw stream instead of a parsed body.
 */
public class MimeInputStream {

    private final String contentType;
    /**
     * Nothing here reads or closes the stream; that is left to whoever takes it from
     * getInputStream.
     */
    private final InputStream inputStream;

    public MimeInputStream(String contentType, InputStream inputStream) {
        this.contentType = contentType;
        this.inputStream = inputStream;
    }

    public String getContentType() {
        return contentType;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
