// Stand-in for the host's user API: the results of a user or group lookup.
package com.atlassian.user.search.page;

public interface Pager<T> extends Iterable<T> {
}
