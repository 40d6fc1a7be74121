/*
 * Wraps a Number. isNumber always reports true, even when the argument is null.
 */
package com.obvoto.atlassian.confluence.common.service.issues;

class NumberRepresentation extends FieldRepresentation {
    public NumberRepresentation(Number obj) {
        super(obj);
    }

    @Override
    public boolean isNumber() {
        return true;
    }
}
