// Stand-in for the host's user directory API: combines restrictions (allOf = every one must hold).
package com.atlassian.crowd.search.builder;

import com.atlassian.crowd.embedded.api.SearchRestriction;

import java.util.Arrays;
import java.util.List;

public class Combine {

    /** Met when all of its restrictions are met. */
    public static final class AllOf implements SearchRestriction {

        private final List<SearchRestriction> restrictions;

        AllOf(List<SearchRestriction> restrictions) {
            this.restrictions = restrictions;
        }

        public List<SearchRestriction> getRestrictions() {
            return restrictions;
        }
    }

    public static AllOf allOf(SearchRestriction... restrictions) {
        return new AllOf(Arrays.asList(restrictions));
    }
}
