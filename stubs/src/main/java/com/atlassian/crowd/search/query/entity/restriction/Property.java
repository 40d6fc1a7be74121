// Stand-in for the host's user directory API: a searchable property of a directory entry.
package com.atlassian.crowd.search.query.entity.restriction;

public final class Property<T> {

    private final String propertyName;

    public Property(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
