// Stand-in for the host's user directory API: the searchable properties of a group.
package com.atlassian.crowd.search.query.entity.restriction.constants;

import com.atlassian.crowd.search.query.entity.restriction.Property;

public class GroupTermKeys {

    public static final Property<String> NAME = new Property<>("name");

    public static final Property<Boolean> ACTIVE = new Property<>("active");
}
