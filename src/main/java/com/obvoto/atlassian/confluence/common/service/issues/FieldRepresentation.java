/*
 * Wraps one raw field value and answers questions about its shape. Every type predicate here
 * returns false, and each subclass overrides only the predicates that match the value it wraps.
 * isPresent depends only on whether the wrapped value is null.
 */
package com.obvoto.atlassian.confluence.common.service.issues;

public abstract class FieldRepresentation {
    protected Object representation;

    public FieldRepresentation(Object obj) {
        this.representation = obj;
    }

    public boolean isPresent() {
        return representation != null;
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException where the caller
     * uses the result, not inside this method.
     */
    public <T> T get() {
        return (T) representation;
    }

    public boolean isList() {
        return false;
    }

    public boolean isMap() {
        return false;
    }

    public boolean isString() {
        return false;
    }

    public boolean isNumber() {
        return false;
    }

    public boolean isStringList() {
        return false;
    }

    public boolean isNumberList() {
        return false;
    }

    public boolean isObjectList() {
        return false;
    }

}
