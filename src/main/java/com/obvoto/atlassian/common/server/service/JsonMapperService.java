/*
 * Declares a JSON mapping contract that reads values from a stream or string into a class, type
 * reference or reflective Type. It also converts objects between types, writes values to a string
 * or stream, and exposes the underlying mapper and a multivalued map factory.
 */
package com.obvoto.atlassian.common.server.service;

import com.obvoto.atlassian.common.server.client.TypeReference;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

import javax.ws.rs.core.MultivaluedMap;

public interface JsonMapperService {


    <T> T readValue(InputStream inputStream, Class<T> valueType) throws IOException;

    <T> T readValue(String content, TypeReference<T> valueTypeRef) throws IOException;


    <T> T readValue(String content, Type valueType) throws IOException;


    <T> T convertValue(Object fromValue, TypeReference<T> toValueTypeRef);

    <T> T convertValue(Object fromValue, Class<T> toValueType);


    String writeValueAsString(Object value) throws IOException;


    /**
     * The caller supplies the target stream, and failures surface as IOException.
     */
    void writeValue(OutputStream out, Object value) throws IOException;


    <T> T getObjectMapper();

    /**
     * The map is returned as a raw type, so its key and value types are unchecked.
     */
    MultivaluedMap createMultivaluedMap();

}
