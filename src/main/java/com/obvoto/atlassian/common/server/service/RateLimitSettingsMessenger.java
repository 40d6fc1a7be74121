/*
 * Broadcasts rate limit settings changes to consumers. Consumers register and unregister
 * themselves, and notifyUpdate tells the registered ones that the settings changed.
 */
package com.obvoto.atlassian.common.server.service;

import com.obvoto.atlassian.common.server.ratelimit.RateLimitMessageConsumer;

public interface RateLimitSettingsMessenger {


    void notifyUpdate();

    /**
     * Register message consumer
     *
     * @param consumer notified about rate limit settings update
     */
    void registerListener(RateLimitMessageConsumer consumer);


    /**
     * Unregister message consumer
     *
     * @param consumer of rate limit settings update
     */
    void unregisterListener(RateLimitMessageConsumer consumer);

}
