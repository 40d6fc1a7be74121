// Stand-in for the host's web resource API: how resource URLs are to be given.
package com.atlassian.webresource.api;

public enum UrlMode {
    ABSOLUTE
}
