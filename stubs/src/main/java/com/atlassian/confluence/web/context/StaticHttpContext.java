// Stand-in for the host's wiki API: gives the HTTP request being served on this thread, which the host
// stand-in sets with setActiveRequest.
package com.atlassian.confluence.web.context;

import javax.servlet.http.HttpServletRequest;

public class StaticHttpContext {

    private static final ThreadLocal<HttpServletRequest> ACTIVE_REQUEST = new ThreadLocal<>();

    /** Sets (or with null clears) the request served on the calling thread. */
    public static void setActiveRequest(HttpServletRequest request) {
        if (request == null) {
            ACTIVE_REQUEST.remove();
        } else {
            ACTIVE_REQUEST.set(request);
        }
    }

    public HttpServletRequest getActiveRequest() {
        return ACTIVE_REQUEST.get();
    }
}
