// Stand-in for the host's user directory API: a directory search.
package com.atlassian.crowd.embedded.api;

public interface Query<T> {
}
