/*
 * Stores app theme colours as a JSON map in global plugin settings under the plugin-prefixed key.
 * Saving drops entries whose value is not a valid hex colour, writes the rest with Gson and
 * returns what was kept; an empty map clears the setting. Loading parses the JSON back and filters
 * again, so invalid entries in stored JSON are also dropped.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvoto.atlassian.common.server.service.PluginService;
import com.obvoto.atlassian.confluence.common.service.AppThemeColorsService;
import com.obvoto.atlassian.confluence.common.utils.ColorUtils;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

@Named
@Singleton
public class AppThemeColorsServiceImpl
        extends AbstractPluginSettingsService
        implements AppThemeColorsService {


    private static final String KEY_APP_THEME_COLORS = "appThemeColors";


    @Inject
    public AppThemeColorsServiceImpl(
            final PluginService pluginService,
            final PluginSettingsFactory pluginSettingsFactory) {
        super(pluginService, pluginSettingsFactory);
    }

    @Override
    public Map<String, String> saveAppThemeColors(final Map<String, String> appThemeColors) {
        // MapUtils.isEmpty is also true for null, so null input clears the setting too.
        if (MapUtils.isEmpty(appThemeColors)) {
            // If no colors are specified, clear the saved colors
            pluginSettingsFactory
                    .createGlobalSettings()
                    .remove(settingKey(KEY_APP_THEME_COLORS));
            return Collections.emptyMap();
        } else {
            // If every entry is invalid, an empty JSON object is stored rather than the key being
            // removed.
            Map<String, String> validAppThemeColors = filterInvalidColors(appThemeColors);
            String json = new Gson().toJson(validAppThemeColors);
            pluginSettingsFactory
                    .createGlobalSettings()
                    .put(settingKey(KEY_APP_THEME_COLORS), json);
            return validAppThemeColors;
        }
    }

    @Override
    public Map<String, String> loadAppThemeColors() {
        String appThemeColorsJson = (String) pluginSettingsFactory
                .createGlobalSettings()
                .get(settingKey(KEY_APP_THEME_COLORS));
        if (StringUtils.isBlank(appThemeColorsJson)) {
            return Collections.emptyMap();
        }
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a HashMap of
        // string keys and values.
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        Map<String, String> appThemeColors = (Map<String, String>) new Gson()
                .fromJson(appThemeColorsJson, type);
        // Gson gives null for JSON such as null, which this check turns into an empty map.
        if (MapUtils.isEmpty(appThemeColors)) {
            return Collections.emptyMap();
        }
        return filterInvalidColors(appThemeColors);
    }

    /**
     * Only values are checked; keys are kept as given. The result is a new map, and the input map
     * is left unchanged.
     */
    private Map<String, String> filterInvalidColors(final Map<String, String> colors) {
        return colors
                .entrySet()
                .stream()
                .filter(entry -> ColorUtils.isValidHexColor(entry.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }
}
