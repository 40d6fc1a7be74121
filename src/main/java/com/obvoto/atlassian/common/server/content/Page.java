/*
 * Content subtype for a page, built from just a macro name.
 */
package com.obvoto.atlassian.common.server.content;

public class Page extends Content {

    public Page(String macroName) {
        super(macroName);
    }

}
