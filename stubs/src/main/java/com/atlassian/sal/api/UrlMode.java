// Stand-in for the host's SAL API: how a host URL is to be given.
package com.atlassian.sal.api;

public enum UrlMode {
    RELATIVE
}
