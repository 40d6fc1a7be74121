// Stand-in for the host's wiki API: the id of a macro on a page.
package com.atlassian.confluence.content.render.xhtml.storage.macro;

public class MacroId {

    private final String id;

    public MacroId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
