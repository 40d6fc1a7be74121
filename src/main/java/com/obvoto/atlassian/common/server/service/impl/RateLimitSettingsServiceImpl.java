/*
 * Stores rate limit settings as strings in the global plugin settings and rebuilds a typed
 * settings object from them, with fallback constants for the numeric values and the time unit.
 * Saving writes all five keys and can optionally signal the change through the messenger. It then
 * reads the values back, so the returned object reflects what was stored and parsed rather than
 * the caller's input.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.obvoto.atlassian.common.server.model.RateLimitSettingsDto;
import com.obvoto.atlassian.common.server.service.PluginService;
import com.obvoto.atlassian.common.server.service.RateLimitSettingsMessenger;
import com.obvoto.atlassian.common.server.service.RateLimitSettingsService;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a rate limit settings service for the server application.
 *
 */
@Named
@Singleton
public class RateLimitSettingsServiceImpl extends AbstractPluginSettingsService implements RateLimitSettingsService {
    private static final Logger LOGGER = LoggerFactory.getLogger(RateLimitSettingsServiceImpl.class);

    /**
     * Passed with each stored value to parseNumber and parseEnum, for capacity, refill rate,
     * refill time and time unit in that order.
     */
    private static final int DEFAULT_RATE_LIMIT_CAPACITY = 50;
    private static final int DEFAULT_RATE_LIMIT_REFILL_RATE = 20;
    private static final int DEFAULT_RATE_LIMIT_REFILL_TIME = 1;
    private static final TimeUnit DEFAULT_RATE_LIMIT_TIME_UNIT = TimeUnit.SECONDS;

    private static final String KEY_RATE_LIMIT_ENABLED = "rateLimitEnabled";
    private static final String KEY_RATE_LIMIT_CAPACITY = "rateLimitCapacity";
    private static final String KEY_RATE_LIMIT_REFILL_RATE = "rateLimitRefillRate";
    private static final String KEY_RATE_LIMIT_REFILL_TIME = "rateLimitRefillTime";
    private static final String KEY_RATE_LIMIT_TIME_UNIT = "rateLimitTimeUnit";

    private final PluginSettings pluginSettings;

    private final RateLimitSettingsMessenger rateLimitSettingsMessenger;

    @Inject
    public RateLimitSettingsServiceImpl(PluginService pluginService, PluginSettingsFactory pluginSettingsFactory, RateLimitSettingsMessenger rateLimitSettingsMessenger) {
        super(pluginService, pluginSettingsFactory);
        // Global settings rather than per-project ones, so there is a single rate limit
        // configuration.
        this.pluginSettings = pluginSettingsFactory.createGlobalSettings();
        this.rateLimitSettingsMessenger = rateLimitSettingsMessenger;
    }

    @Override
    public RateLimitSettingsDto getSettings() {
        String rateLimitEnabled = get(pluginSettings, KEY_RATE_LIMIT_ENABLED);
        String rateLimitCapacity = get(pluginSettings, KEY_RATE_LIMIT_CAPACITY);
        String rateLimitRefillRate = get(pluginSettings, KEY_RATE_LIMIT_REFILL_RATE);
        String rateLimitRefillTime = get(pluginSettings, KEY_RATE_LIMIT_REFILL_TIME);
        String rateLimitTimeUnit = get(pluginSettings, KEY_RATE_LIMIT_TIME_UNIT);

        RateLimitSettingsDto settings = new RateLimitSettingsDto();
        // The enabled flag has no default constant: anything BooleanUtils does not read as true,
        // null included, turns rate limiting off.
        settings.setRateLimitEnabled(BooleanUtils.toBoolean(rateLimitEnabled));
        settings.setRateLimitCapacity(parseNumber(rateLimitCapacity, DEFAULT_RATE_LIMIT_CAPACITY));
        settings.setRateLimitRefillRate(parseNumber(rateLimitRefillRate, DEFAULT_RATE_LIMIT_REFILL_RATE));
        settings.setRateLimitRefillTime(parseNumber(rateLimitRefillTime, DEFAULT_RATE_LIMIT_REFILL_TIME));
        settings.setRateLimitTimeUnit(parseEnum(rateLimitTimeUnit, DEFAULT_RATE_LIMIT_TIME_UNIT, TimeUnit.class));

        return settings;
    }

    @Override
    public RateLimitSettingsDto saveSettings(RateLimitSettingsDto settings, boolean apply) {
        // Each value is written in its string form, for example true becomes "true" and a capacity
        // of 50 becomes "50", which is the text getSettings later parses.
        put(pluginSettings, KEY_RATE_LIMIT_ENABLED, settings.isRateLimitEnabled() + "");
        put(pluginSettings, KEY_RATE_LIMIT_CAPACITY, settings.getRateLimitCapacity() + "");
        put(pluginSettings, KEY_RATE_LIMIT_REFILL_RATE, settings.getRateLimitRefillRate() + "");
        put(pluginSettings, KEY_RATE_LIMIT_REFILL_TIME, settings.getRateLimitRefillTime() + "");
        // A null time unit is passed on as null rather than concatenated, which would store the
        // text "null".
        put(pluginSettings, KEY_RATE_LIMIT_TIME_UNIT, settings.getRateLimitTimeUnit() == null ? null : settings.getRateLimitTimeUnit().toString());

        // Notification comes after every key is written, so whatever the messenger triggers runs
        // against the complete new set.
        if (apply) {
            this.applyImmediately();
        }

        return getSettings();
    }

    @Override
    public void applyImmediately() {
        // Failures are logged and swallowed because the settings are already stored by this point,
        // and saveSettings still returns them.
        try {
            this.rateLimitSettingsMessenger.notifyUpdate();
        } catch (Exception e) {
            LOGGER.warn("Could not notify update", e);
        }
    }
}
