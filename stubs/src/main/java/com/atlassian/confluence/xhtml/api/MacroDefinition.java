// Stand-in for the host's wiki API: a macro as stored on a page (its id and parameters).
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;

import java.util.Map;
import java.util.Optional;

public class MacroDefinition {

    private final MacroId macroIdentifier;
    private final Map<String, String> parameters;

    public MacroDefinition(MacroId macroIdentifier, Map<String, String> parameters) {
        this.macroIdentifier = macroIdentifier;
        this.parameters = parameters;
    }

    public Optional<MacroId> getMacroIdentifier() {
        return Optional.ofNullable(macroIdentifier);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
