/*
 * Keeps a set of rate limit message consumers and calls receive on each one when notifyUpdate
 * runs. Registration and removal go through the same synchronized set.
 */
package com.obvoto.atlassian.confluence.server.service.impl;

import com.obvoto.atlassian.common.server.ratelimit.RateLimitMessageConsumer;
import com.obvoto.atlassian.common.server.service.RateLimitSettingsMessenger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class RateLimitSettingsMessengerImpl implements RateLimitSettingsMessenger {

    /**
     * A consumer registered twice is held once, by equals. The synchronized wrapper also locks
     * during forEach, so registering and unregistering wait while a notification runs.
     */
    private Set<RateLimitMessageConsumer> listeners = Collections.synchronizedSet(new HashSet<>());

    @Override
    public void notifyUpdate() {
        // Consumers run one after another on the caller's thread, and an exception from one stops
        // the rest.
        listeners.forEach(RateLimitMessageConsumer::receive);
    }

    @Override
    public void registerListener(final RateLimitMessageConsumer messageConsumer) {
        listeners.add(messageConsumer);
    }

    @Override
    public void unregisterListener(final RateLimitMessageConsumer messageConsumer) {
        listeners.remove(messageConsumer);
    }

}
