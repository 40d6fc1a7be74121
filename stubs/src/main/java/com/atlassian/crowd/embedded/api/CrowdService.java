// Stand-in for the host's user directory API: searches users and groups (the host stand-in implements it).
package com.atlassian.crowd.embedded.api;

public interface CrowdService {

    <T> Iterable<T> search(Query<T> query);
}
