// Stand-in for the host's wiki API: a macro on a page, with its name and parameters.
package com.atlassian.confluence.api.model.content;

import java.util.LinkedHashMap;
import java.util.Map;

public class MacroInstance {

    public static class MacroBuilder {

        private String name;
        private final Map<String, MacroParameterInstance> parameters = new LinkedHashMap<>();

        public MacroBuilder name(String name) {
            this.name = name;
            return this;
        }

        public MacroBuilder addParameter(String name, String value) {
            parameters.put(name, new MacroParameterInstance(value));
            return this;
        }

        public MacroInstance build() {
            return new MacroInstance(name, new LinkedHashMap<>(parameters));
        }
    }

    private final String name;
    private final Map<String, MacroParameterInstance> parameters;

    private MacroInstance(String name, Map<String, MacroParameterInstance> parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    public static MacroBuilder builder() {
        return new MacroBuilder();
    }

    public String getName() {
        return name;
    }

    public Map<String, MacroParameterInstance> getParameters() {
        return parameters;
    }
}
