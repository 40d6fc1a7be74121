/*
 * Captures a full generic type, such as List<Issue>, at runtime: the constructor reads it once
 * from the anonymous subclass's declared superclass, and the token is what
 * AbstractRequest.deserializeResponse hands to the JSON mapper.
 */
package com.obvoto.atlassian.common.server.client;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Type token: created as an anonymous subclass, {@code new TypeReference<List<Issue>>() { }}, so the
 * type argument survives erasure and can be read back with getType.
 */
public abstract class TypeReference<T> {

    private final Type type;

    /**
     * The cast needs a parameterized superclass: a raw anonymous subclass, new TypeReference() {
     * }, gives a plain Class here and the cast throws ClassCastException.
     */
    protected TypeReference() {
        // The type argument given to the anonymous subclass; a plain class such as MimeInputStream
        // comes back as that very Class object.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
