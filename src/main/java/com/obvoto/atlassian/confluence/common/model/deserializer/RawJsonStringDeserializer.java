/*
 * Lets a String property accept raw JSON under Jackson 1 by reading the whole current value as a
 * tree and writing it back as text.
 */
package com.obvoto.atlassian.confluence.common.model.deserializer;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

/**
 * Jackson 1: reads a value of any JSON kind (object, array or scalar) and returns its JSON text,
 * e.g. {"a":"b"} stays the string {"a":"b"}.
 */
public class RawJsonStringDeserializer extends JsonDeserializer<String> {

    @Override
    public String deserialize(JsonParser jsonParser, DeserializationContext context) throws IOException {
        // Reading the tree consumes the whole value, so the parser ends past it and the next
        // property parses normally.
        return jsonParser.readValueAsTree().toString();
    }
}
