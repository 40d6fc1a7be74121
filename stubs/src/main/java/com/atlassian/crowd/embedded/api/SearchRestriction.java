// Stand-in for the host's user directory API: a condition a directory search result must meet.
package com.atlassian.crowd.embedded.api;

public interface SearchRestriction {
}
