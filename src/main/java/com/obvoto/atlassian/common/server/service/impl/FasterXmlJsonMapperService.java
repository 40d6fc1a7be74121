/*
 * Adapts a Jackson 2 ObjectMapper to the JsonMapperService interface. It reads JSON from streams
 * and strings, converts values between shapes and writes JSON out. One mapper is configured once
 * at construction, mix-ins included, and every method delegates to it.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.obvoto.atlassian.common.server.client.TypeReference;
import com.obvoto.atlassian.common.server.model.ObjectMapperMixInAnnotation;
import com.obvoto.atlassian.common.server.service.JsonMapperService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.List;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.collections.CollectionUtils;

public class FasterXmlJsonMapperService implements JsonMapperService {

    /**
     * Reading ignores unknown properties. Writing sorts properties by name, writes dates as
     * numeric timestamps, allows beans with no properties and leaves out null fields.
     */
    private final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true)
            .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, true)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    /**
     * Mix-ins are added here, before the mapper's first use, because Jackson caches serializers
     * after first use. A null or empty list leaves the mapper unchanged.
     */
    public FasterXmlJsonMapperService(List<ObjectMapperMixInAnnotation> mixInAnnotations) {
        if (CollectionUtils.isNotEmpty(mixInAnnotations)) {
            mixInAnnotations.forEach(mixInAnnotation -> objectMapper.addMixIn(mixInAnnotation.getTarget(), mixInAnnotation.getMixinSource()));
        }
    }

    @Override
    public <T> T readValue(InputStream inputStream, Class<T> type) throws IOException {
        return objectMapper.readValue(inputStream, type);
    }

    @Override
    public <T> T readValue(String value, TypeReference<T> typeReference) throws IOException {
        // The project's TypeReference is not a Jackson type. Its reported Type is therefore turned
        // into a JavaType, which keeps generic parameters such as a list's element type.
        return objectMapper.readValue(value, toJavaType(typeReference));
    }

    @Override
    public <T> T readValue(String value, Type type) throws IOException {
        // Building the JavaType from the reflective Type keeps parameterized types intact, where a
        // raw Class would lose them.
        return objectMapper.readValue(value, objectMapper.getTypeFactory().constructType(type));
    }

    @Override
    public <T> T convertValue(Object value, TypeReference<T> typeReference) {
        return objectMapper.convertValue(value, toJavaType(typeReference));
    }

    @Override
    public <T> T convertValue(Object value, Class<T> type) {
        return objectMapper.convertValue(value, type);
    }

    @Override
    public String writeValueAsString(Object value) throws IOException {
        return objectMapper.writeValueAsString(value);
    }

    @Override
    public void writeValue(OutputStream outputStream, Object value) throws IOException {
        objectMapper.writeValue(outputStream, value);
    }

    /**
     * The caller picks T through an unchecked cast; assigning the result to anything but a Jackson
     * 2 ObjectMapper fails with ClassCastException at the call site.
     */
    @Override
    public <T> T getObjectMapper() {
        return (T) objectMapper;
    }

    @Override
    public MultivaluedMap createMultivaluedMap() {
        // Returns a new, empty JAX-RS map on each call.
        return new MultivaluedHashMap<>();
    }

    private <T> JavaType toJavaType(TypeReference<T> typeReference) {
        return objectMapper.getTypeFactory().constructType(typeReference.getType());
    }
}
