/*
 * Stores a list of custom chart colors as one JSON string in the global plugin settings and reads
 * it back. Saving and loading both run the list through the same hex-color check, so entries
 * failing ColorUtils.isValidHexColor are dropped before storage and again after reading.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvoto.atlassian.common.server.service.PluginService;
import com.obvoto.atlassian.confluence.common.dto.CustomColorDto;
import com.obvoto.atlassian.confluence.common.service.CustomColorsService;
import com.obvoto.atlassian.confluence.common.utils.ColorUtils;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Named
@Singleton
public class CustomColorsServiceImpl extends AbstractPluginSettingsService implements CustomColorsService {

    /**
     * Passed through settingKey before use; changing this value makes colors already saved under
     * the old key unreachable.
     */
    private static final String KEY_CUSTOM_COLORS = "customColors";

    @Inject
    public CustomColorsServiceImpl(PluginService pluginService, PluginSettingsFactory pluginSettingsFactory) {
        super(pluginService, pluginSettingsFactory);
    }

    @Override
    public List<CustomColorDto> saveCustomColors(List<CustomColorDto> customColors) {
        // Null or empty input deletes the stored setting instead of writing an empty array.
        if (CollectionUtils.isEmpty(customColors)) {
            pluginSettingsFactory.createGlobalSettings().remove(settingKey(KEY_CUSTOM_COLORS));
            return Collections.emptyList();
        } else {
            // If every entry is invalid, an empty JSON array is still written, and loading it
            // later returns an empty list.
            List<CustomColorDto> validCustomColors = filterInvalidColors(customColors);

            String customColorsJson = new Gson().toJson(validCustomColors);
            pluginSettingsFactory.createGlobalSettings().put(settingKey(KEY_CUSTOM_COLORS), customColorsJson);

            // Returns the filtered list, so callers see what was kept: three inputs with one
            // invalid hex value return two.
            return validCustomColors;
        }
    }

    @Override
    public List<CustomColorDto> loadCustomColors() {
        String customColorsJson = (String) pluginSettingsFactory.createGlobalSettings().get(settingKey(KEY_CUSTOM_COLORS));
        if (StringUtils.isBlank(customColorsJson)) {
            return Collections.emptyList();
        }

        // The TypeToken keeps the generic element type, so Gson builds CustomColorDto objects
        // rather than maps.
        Type type = new TypeToken<List<CustomColorDto>>() {}.getType();
        List<CustomColorDto> customColors = new Gson().fromJson(customColorsJson, type);
        if (CollectionUtils.isEmpty(customColors)) {
            return Collections.emptyList();
        }

        // Filtering again drops stored entries that do not pass the current validation.
        return filterInvalidColors(customColors);
    }

    private List<CustomColorDto> filterInvalidColors(List<CustomColorDto> customColors) {
        return customColors.stream()
                .filter(customColorDto -> ColorUtils.isValidHexColor(customColorDto.getHexColor()))
                .collect(Collectors.toList());
    }
}
