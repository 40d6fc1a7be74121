/*
 * Holds the current request's Context with set, get and clear operations, plus listeners that the
 * request filter triggers through notifyListeners.
 */
package com.obvoto.microapp.platform.common.context;

import com.obvoto.microapp.platform.common.context.listener.ContextListener;
import com.obvoto.microapp.platform.common.model.Connect;

public interface ContextHolder {

    void listen(final ContextListener<?> listener);

    void setContext(final Context<? extends Connect> context);

    void notifyListeners();

    <T extends Context<? extends Connect>> T getContext();

    void clearContext();
}
