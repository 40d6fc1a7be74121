/*
 * Adapts a Jackson 1 (org.codehaus) ObjectMapper to JsonMapperService, with the same methods as
 * the Jackson 2 adapter and nearly the same settings. Every call delegates to one mapper
 * configured at construction. Generic TypeReference values become Jackson JavaType objects through
 * that mapper's type factory.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.obvoto.atlassian.common.server.client.TypeReference;
import com.obvoto.atlassian.common.server.model.ObjectMapperMixInAnnotation;
import com.obvoto.atlassian.common.server.service.JsonMapperService;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.List;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.collections.CollectionUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.JavaType;

public class JacksonJsonMapperService implements JsonMapperService {

    /**
     * Unlike the Jackson 2 adapter, enums are written with toString() instead of name(). Otherwise
     * reading skips unknown properties, and writing sorts properties by name, uses numeric dates,
     * allows empty beans and omits nulls.
     */
    private final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationConfig.Feature.SORT_PROPERTIES_ALPHABETICALLY, true)
            .configure(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS, true)
            .configure(SerializationConfig.Feature.WRITE_ENUMS_USING_TO_STRING, true)
            .configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false)
            .setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);

    /**
     * Mix-ins go only into the serialization config, so they shape written JSON but not how JSON
     * is read. A null or empty list adds none.
     */
    public JacksonJsonMapperService(List<ObjectMapperMixInAnnotation> mixInAnnotations) {
        if (CollectionUtils.isNotEmpty(mixInAnnotations)) {
            mixInAnnotations.forEach(mixInAnnotation -> objectMapper.getSerializationConfig().addMixInAnnotations(mixInAnnotation.getTarget(), mixInAnnotation.getMixinSource()));
        }
    }

    @Override
    public <T> T readValue(InputStream inputStream, Class<T> type) throws IOException {
        return objectMapper.readValue(inputStream, type);
    }

    @Override
    public <T> T readValue(String value, TypeReference<T> typeReference) throws IOException {
        // Converting to a JavaType keeps generic parameters that a raw Class would lose, such as
        // the element type of a List.
        return objectMapper.readValue(value, toJavaType(typeReference));
    }

    @Override
    public <T> T readValue(String value, Type type) throws IOException {
        // The reflective Type is resolved through the type factory, so parameterized types survive
        // the read.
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

    @Override
    public <T> T getObjectMapper() {
        // Unchecked cast: the caller must ask for the org.codehaus ObjectMapper, or the assignment
        // fails with ClassCastException.
        return (T) objectMapper;
    }

    @Override
    public MultivaluedMap createMultivaluedMap() {
        // Returns a new, empty Jersey MultivaluedMapImpl on each call.
        return new MultivaluedMapImpl();
    }

    private <T> JavaType toJavaType(TypeReference<T> typeReference) {
        return objectMapper.getTypeFactory().constructType(typeReference.getType());
    }
}
