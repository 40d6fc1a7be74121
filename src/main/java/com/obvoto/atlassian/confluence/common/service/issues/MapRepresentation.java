/*
 * Wraps a string-keyed map. Only isMap is overridden, and it reports true.
 */
package com.obvoto.atlassian.confluence.common.service.issues;

import java.util.Map;

class MapRepresentation extends FieldRepresentation {
    public MapRepresentation(Map<String, ?> obj) {
        super(obj);
    }

    @Override
    public boolean isMap() {
        return true;
    }
}
