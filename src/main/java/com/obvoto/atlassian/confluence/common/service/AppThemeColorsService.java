/*
 * Saves and loads app theme colors as a string-to-string map.
 */
package com.obvoto.atlassian.confluence.common.service;

import java.util.Map;

public interface AppThemeColorsService {
    Map<String, String> saveAppThemeColors(Map<String, String> appThemeColors);

    Map<String, String> loadAppThemeColors();
}
