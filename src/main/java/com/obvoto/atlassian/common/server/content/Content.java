/*
 * Base for renderable content kinds: each subclass passes its type string to the constructor once,
 * and it cannot change after that.
 */
package com.obvoto.atlassian.common.server.content;

/**
 * Something the plug-in renders; its type is the app type name put into the rendered URL.
 */
public abstract class Content {

    private final String type;

    protected Content(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
