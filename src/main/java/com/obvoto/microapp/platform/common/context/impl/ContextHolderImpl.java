/*
 * Keeps one Context per thread, plus a registry of listeners grouped by the type each listener
 * reports. Setting a context stores it for the calling thread, then passes it to every registered
 * attach listener. Clearing passes the thread's context to every detach listener first, and only
 * then removes it. An attach listener registered while the calling thread already has a context is
 * called at once, so it does not wait for the next setContext.
 */
package com.obvoto.microapp.platform.common.context.impl;

import com.obvoto.microapp.platform.common.context.Context;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.context.listener.ContextListener;
import com.obvoto.microapp.platform.common.context.listener.ContextListenerOnAttach;
import com.obvoto.microapp.platform.common.context.listener.ContextListenerOnDettach;
import com.obvoto.microapp.platform.common.model.Connect;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Named;
import javax.inject.Singleton;

@Named(value = "contextHolder")
@Singleton
public class ContextHolderImpl implements ContextHolder {

    /**
     * Copy-on-write lists let one thread iterate listeners while another registers, without a
     * ConcurrentModificationException.
     */
    private final Map<Class<? extends ContextListener<?>>, List<ContextListener<?>>> listeners =
            new ConcurrentHashMap<>();

    private final ThreadLocal<Context> contextHolder = new ThreadLocal<>();

    public ContextHolderImpl() {
        // Empty for IOC
    }

    public void listen(ContextListener<?> listener) {
        // Registration is not deduplicated: adding the same listener twice makes it run twice on
        // every notification.
        listeners.computeIfAbsent(listener.type(), t -> new CopyOnWriteArrayList<>()).add(listener);
        Context context = contextHolder.get();
        if (context != null && listener instanceof ContextListenerOnAttach) {
            ((ContextListenerOnAttach) listener).onAttach(context);
        }
    }

    public void setContext(Context context) {
        contextHolder.set(context);
        notifyListeners(context);
    }

    @Override
    public void notifyListeners() {
        notifyListeners(contextHolder.get());
    }

    @SuppressWarnings("unchecked")
    public <T extends Context<? extends Connect>> T getContext() {
        return (T) contextHolder.get();
    }

    public void clearContext() {
        // Detach listeners run before remove() so they can still see the context. On a thread with
        // no context they receive null; with none registered, the empty default list runs nothing.
        this.listeners(ContextListenerOnDettach.class).forEach(l -> l.onDetach(contextHolder.get()));
        contextHolder.remove();
    }

    @SuppressWarnings("unchecked")
    private <T extends ContextListener<T>> List<T> listeners(Class<T> type) {
        return (List<T>) (List) listeners.getOrDefault(type, Collections.emptyList());
    }

    private void notifyListeners(Context context) {
        if (context != null) {
            this.listeners(ContextListenerOnAttach.class).forEach(l -> l.onAttach(context));
        }
    }

}
