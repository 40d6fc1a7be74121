/*
 * Exposes a Confluence macro's parameter map through the MacroParameters interface, answering key
 * and value lookups from the map the macro returned when this object was built.
 */
package com.obvoto.atlassian.confluence.server.model;

import com.atlassian.confluence.api.model.content.MacroInstance;
import com.atlassian.confluence.api.model.content.MacroParameterInstance;
import com.obvoto.atlassian.confluence.common.rest.context.MacroParameters;

import java.util.Map;
import java.util.Set;

public class ConfluenceServerMacroParameters implements MacroParameters {

    private final Map<String, MacroParameterInstance> parameters;

    public ConfluenceServerMacroParameters(final MacroInstance macro) {
        parameters = macro.getParameters();
    }

    @Override
    public Set<String> getKeys() {
        return parameters.keySet();
    }

    @Override
    public String getValue(final String key) {
        final MacroParameterInstance macroParameterInstance = parameters.get(key);
        // A key with no parameter entry yields null instead of a NullPointerException from
        // dereferencing the missing instance.
        return macroParameterInstance == null ? null : macroParameterInstance.getValue();
    }
}
