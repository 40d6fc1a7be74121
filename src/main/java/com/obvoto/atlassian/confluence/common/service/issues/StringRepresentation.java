/*
 * Wraps a String. isString always reports true, even when the argument is null.
 */
package com.obvoto.atlassian.confluence.common.service.issues;

class StringRepresentation extends FieldRepresentation {
    public StringRepresentation(String obj) {
        super(obj);
    }

    @Override
    public boolean isString() {
        return true;
    }
}
