package com.obvoto.microapp.platform.common.listener;

/**
 * Listener which reports its own type.
 * @param <T> the implementing listener type
 */
public interface Listener<T extends Listener<T>>
{
    /**
     * Returns the implementing listener's own class, matching the type parameter.
     */
    Class<T> type();
}
