/*
 * Wraps null, so isPresent and every type predicate return false.
 */
package com.obvoto.atlassian.confluence.common.service.issues;

class NoneRepresentation extends FieldRepresentation {
    public NoneRepresentation() {
        super(null);
    }
}
