/*
 * Static helper holding Cache-Control settings for JAX-RS responses; the private constructor keeps
 * it from being instantiated.
 */
package com.obvoto.atlassian.common.server.utils;

import javax.ws.rs.core.CacheControl;

public final class CacheUtils {

    private CacheUtils() {
    }

    /**
     * Cache-Control for responses that must be fetched anew every time, such as the app page that
     * carries the session token: no-cache, no-store, must-revalidate, max-age=0.
     */
    public static CacheControl noCache() {
        // A fresh CacheControl is built on every call, so a caller changing the returned object
        // does not affect other responses.
        CacheControl cacheControl = new CacheControl();
        cacheControl.setNoCache(true);
        cacheControl.setNoStore(true);
        cacheControl.setMustRevalidate(true);
        cacheControl.setMaxAge(0);
        return cacheControl;
    }
}
