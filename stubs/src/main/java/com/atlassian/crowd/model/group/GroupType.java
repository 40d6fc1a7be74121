// Stand-in for the host's user directory API: the kind of a group.
package com.atlassian.crowd.model.group;

public enum GroupType {
    GROUP
}
