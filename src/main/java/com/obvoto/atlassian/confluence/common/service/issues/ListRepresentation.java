/*
 * Wraps a list and classifies it by its first element only. A list whose later elements differ in
 * type still reports the kind of the first one.
 */
package com.obvoto.atlassian.confluence.common.service.issues;

import java.util.List;
import java.util.Map;

class ListRepresentation extends FieldRepresentation {

    private boolean isString;
    private boolean isObject;
    private boolean isNumber;

    public <T> ListRepresentation(List<T> obj) {
        super(obj);
        // isEmpty is called on obj, so it must not be null. An empty list leaves all three flags
        // false: it counts as a list, but not as a typed list.
        if (!obj.isEmpty()) {
            isString = obj.get(0) instanceof String;
            isNumber = obj.get(0) instanceof Number;
            isObject = obj.get(0) instanceof Map;
        }
    }

    @Override
    public boolean isList() {
        return true;
    }

    @Override
    public boolean isStringList() {
        return isString;
    }

    @Override
    public boolean isObjectList() {
        return isObject;
    }

    @Override
    public boolean isNumberList() {
        return isNumber;
    }
}
