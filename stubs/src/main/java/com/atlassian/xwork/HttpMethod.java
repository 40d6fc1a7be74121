// Stand-in for the host's action framework API: an HTTP method.
package com.atlassian.xwork;

public enum HttpMethod {
    GET
}
