/*
 * Base for services that keep string values in plugin settings. settingKey prefixes each key with
 * the plugin key and a colon, and get and put read and write under that prefixed key. The parse
 * helpers turn stored strings back into numbers or enums, falling back on bad input. Subclasses
 * obtain the settings object from pluginSettingsFactory themselves and pass it in.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.obvoto.atlassian.common.server.service.PluginService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPluginSettingsService {

    private final static Logger LOGGER =
            LoggerFactory.getLogger(AbstractPluginSettingsService.class);
    /**
     * Stored text that both number parsers treat as absent, the same as a blank value.
     */
    public static final String NULL_STRING_VALUE = "null";

    protected final PluginService pluginService;
    protected final PluginSettingsFactory pluginSettingsFactory;


    protected AbstractPluginSettingsService(
            final PluginService pluginService,
            final PluginSettingsFactory pluginSettingsFactory) {
        this.pluginService = pluginService;
        this.pluginSettingsFactory = pluginSettingsFactory;
    }

    /**
     * Example: with plugin key p.k and key limit, the stored key is p.k:limit, so different
     * plugins never collide on plain key names.
     */
    protected final String settingKey(String key) {
        return pluginService.getPluginKey() + ":" + key;
    }

    /**
     * The cast assumes the stored value is a String; a value of another type causes
     * ClassCastException.
     */
    protected final String get(PluginSettings pluginSettings, String key) {
        return (String) pluginSettings.get(settingKey(key));
    }

    protected final void put(PluginSettings pluginSettings, String key, String value) {
        pluginSettings.put(settingKey(key), value);
    }

    /**
     * Example: "12" gives 12, while " ", "null" or "12a" give defaultValue. Only unparsable text
     * such as "12a" is logged as an error.
     */
    protected int parseNumber(String value, int defaultValue) {
        if (StringUtils.isBlank(value) || NULL_STRING_VALUE.equals(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            LOGGER.error(String.format("Cannot parse number: %s", value), e);
            return defaultValue;
        }
    }

    /**
     * Same rules as the other overload, but returns null instead of a default, so callers can tell
     * an absent value from zero.
     */
    protected Integer parseNumber(String value) {
        if (StringUtils.isBlank(value) || NULL_STRING_VALUE.equals(value)) {
            return null;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            LOGGER.error(String.format("Cannot parse number: %s", value), e);
            return null;
        }
    }


    /**
     * Matching is exact and case-sensitive on the constant name. An unknown name logs a warning
     * and gives defaultValue. Unlike the number parsers, the text "null" gets no special case here
     * and takes the warning path.
     */
    protected <T extends Enum<T>> T parseEnum(
            final String value,
            final T defaultValue,
            final Class<T> enumClass) {
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        }
        try {
            return Enum.valueOf(enumClass, value);
        } catch (Exception e) {
            LOGGER.warn(String.format("Cannot parse enum %s: %s", enumClass.getName(), value), e);
            return defaultValue;
        }
    }
}
