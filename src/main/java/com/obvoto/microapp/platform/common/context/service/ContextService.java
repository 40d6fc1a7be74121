package com.obvoto.microapp.platform.common.context.service;

import com.obvoto.microapp.platform.common.context.Context;

import javax.servlet.http.HttpServletRequest;

/**
 * ContextService is responsible for creating instance of {@link Context}
 *
 * @param <T>
 *            type of context
 */

public interface ContextService<T extends Context> {

    /**
     * Creates a context
     *
     * @param request
     *            to create instance of context
     * @return the created context
     */
    T createContext(HttpServletRequest request);

}
