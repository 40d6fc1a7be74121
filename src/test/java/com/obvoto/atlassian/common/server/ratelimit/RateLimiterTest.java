package com.obvoto.atlassian.common.server.ratelimit;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.atlassian.cache.CacheFactory;
import com.obvoto.atlassian.common.server.model.RateLimitSettingsDto;
import com.obvoto.atlassian.common.server.service.RateLimitSettingsMessenger;
import com.obvoto.atlassian.common.server.service.RateLimitSettingsService;
import com.obvoto.atlassian.confluence.common.exception.RateLimitExceededException;
import com.obvoto.atlassian.confluence.server.service.impl.RateLimitSettingsMessengerImpl;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class RateLimiterTest {

    private final RateLimitSettingsDto settings = new RateLimitSettingsDto();

    private final RateLimitSettingsMessenger messenger = new RateLimitSettingsMessengerImpl();

    private final RateLimitSettingsService settingsService = new RateLimitSettingsService() {
        @Override
        public RateLimitSettingsDto getSettings() {
            return settings;
        }

        @Override
        public RateLimitSettingsDto saveSettings(RateLimitSettingsDto dto, boolean initialize) {
            return settings;
        }

        @Override
        public void applyImmediately() {
            messenger.notifyUpdate();
        }
    };

    private void configure(boolean enabled, int capacity) {
        settings.setRateLimitEnabled(enabled);
        settings.setRateLimitCapacity(capacity);
        settings.setRateLimitRefillRate(1);
        settings.setRateLimitRefillTime(1);
        settings.setRateLimitTimeUnit(TimeUnit.HOURS);
    }

    @Test
    void refusesOnceTheUsersBucketIsEmpty() {
        configure(true, 2);
        RateLimiter rateLimiter = new RateLimiter(new CacheFactory(), settingsService, messenger);

        rateLimiter.tryRequest("alice");
        rateLimiter.tryRequest("alice");
        assertThrows(RateLimitExceededException.class, () -> rateLimiter.tryRequest("alice"));
        // Another user has a bucket of their own.
        rateLimiter.tryRequest("bob");
    }

    @Test
    void appliesSettingsWhenTheMessengerAnnouncesAnUpdate() {
        configure(false, 1);
        RateLimiter rateLimiter = new RateLimiter(new CacheFactory(), settingsService, messenger);
        rateLimiter.tryRequest("alice");
        rateLimiter.tryRequest("alice");

        configure(true, 1);
        settingsService.applyImmediately();

        rateLimiter.tryRequest("alice");
        assertThrows(RateLimitExceededException.class, () -> rateLimiter.tryRequest("alice"));
    }
}
