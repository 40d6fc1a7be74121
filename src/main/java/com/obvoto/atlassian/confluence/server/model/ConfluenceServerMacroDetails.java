/*
 * Adapts a Confluence MacroInstance to the shared macro-details base class. Its parameters are
 * wrapped by ConfluenceServerMacroParameters, and each string value is turned into a field's
 * declared type by JSON deserialization through the injected mapper service.
 */
package com.obvoto.atlassian.confluence.server.model;

import com.atlassian.confluence.api.model.content.MacroInstance;
import com.obvoto.atlassian.common.server.service.JsonMapperService;
import com.obvoto.atlassian.confluence.common.rest.context.AbstractMacroDetails;

import java.io.IOException;
import java.lang.reflect.Field;

public class ConfluenceServerMacroDetails extends AbstractMacroDetails {

    private final JsonMapperService jsonMapperService;

    public ConfluenceServerMacroDetails(final JsonMapperService jsonMapperService,
                                        final MacroInstance macro) {
        super(new ConfluenceServerMacroParameters(macro));
        this.jsonMapperService = jsonMapperService;
    }

    @Override
    protected Object readValue(final Field field,
                               final String value) throws IOException {
        // Passing getGenericType rather than getType keeps type arguments, such as the element
        // type of a List field, available to the mapper.
        return jsonMapperService.readValue(value, field.getGenericType());
    }
}
