/*
 * Callback that takes a field value, its FieldRepresentation and a Supplier, so a FieldOption is
 * built only if the callback calls get.
 */
package com.obvoto.atlassian.confluence.common.service.v2;

import com.obvoto.atlassian.confluence.common.model.FieldOption;
import com.obvoto.atlassian.confluence.common.service.issues.FieldRepresentation;

import java.util.function.Supplier;

@FunctionalInterface
public interface FieldOptionProcessor {
    void accept(String value, FieldRepresentation representation, Supplier<FieldOption> fieldOptionSupplier);
}
