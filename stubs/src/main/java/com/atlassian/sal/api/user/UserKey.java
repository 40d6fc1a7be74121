// Stand-in for the host's SAL API: the stable key of a user; toString gives the key itself.
package com.atlassian.sal.api.user;

import java.util.Objects;

public final class UserKey {

    private final String value;

    public UserKey(String value) {
        this.value = value;
    }

    public String getStringValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserKey && Objects.equals(((UserKey) o).value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
