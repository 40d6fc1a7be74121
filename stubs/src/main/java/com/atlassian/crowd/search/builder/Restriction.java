// Stand-in for the host's user directory API: builds a restriction on one property
// (Restriction.on(property).containing(value) / .exactlyMatching(value)).
package com.atlassian.crowd.search.builder;

import com.atlassian.crowd.embedded.api.SearchRestriction;
import com.atlassian.crowd.search.query.entity.restriction.Property;

public class Restriction {

    /**
     * Only these two modes exist in this stub; Crowd's MatchMode also has others, such as
     * STARTS_WITH.
     */
    public enum MatchMode {
        CONTAINS, EXACTLY_MATCHES
    }

    /** The property must match the value in the given way. */
    public static final class PropertyRestriction<T> implements SearchRestriction {

        private final Property<T> property;
        private final MatchMode matchMode;
        private final T value;

        PropertyRestriction(Property<T> property, MatchMode matchMode, T value) {
            this.property = property;
            this.matchMode = matchMode;
            this.value = value;
        }

        public Property<T> getProperty() {
            return property;
        }

        public MatchMode getMatchMode() {
            return matchMode;
        }

        public T getValue() {
            return value;
        }
    }

    public static final class RestrictionWithProperty<T> {

        private final Property<T> property;

        RestrictionWithProperty(Property<T> property) {
            this.property = property;
        }

        /**
         * Crowd's builder also offers startingWith, which this stub lacks.
         */
        public PropertyRestriction<T> containing(T value) {
            return new PropertyRestriction<>(property, MatchMode.CONTAINS, value);
        }

        public PropertyRestriction<T> exactlyMatching(T value) {
            return new PropertyRestriction<>(property, MatchMode.EXACTLY_MATCHES, value);
        }
    }

    public static <T> RestrictionWithProperty<T> on(Property<T> property) {
        return new RestrictionWithProperty<>(property);
    }
}
