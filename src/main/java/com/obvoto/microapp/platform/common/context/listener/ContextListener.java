/*
 * Self-typed base that lets each listener report its own type as a registry key.
 */
package com.obvoto.microapp.platform.common.context.listener;

import com.obvoto.microapp.platform.common.listener.Listener;

public interface ContextListener<T extends ContextListener<T>> extends Listener<T> {

}
