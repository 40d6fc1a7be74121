/*
 * Does the same for Jackson 2 mappers, so a property can carry both annotations and keep its raw
 * JSON text under either library.
 */
package com.obvoto.atlassian.confluence.common.model.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * Jackson 2 twin of RawJsonStringDeserializer: returns the JSON text of the value.
 */
public class RawJsonStringDeserializer2 extends JsonDeserializer<String> {

    @Override
    public String deserialize(JsonParser jsonParser, DeserializationContext context) throws IOException {
        // The codec is the mapper driving this parser. readTree consumes the full value before
        // toString writes it back as JSON.
        return jsonParser.getCodec().readTree(jsonParser).toString();
    }
}
