// Stand-in for the host's wiki API: the value of one macro parameter.
package com.atlassian.confluence.api.model.content;

public class MacroParameterInstance {

    private final String value;

    MacroParameterInstance(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
