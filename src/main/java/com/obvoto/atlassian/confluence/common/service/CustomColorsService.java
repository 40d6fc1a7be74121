/*
 * Saves and loads custom colors as a list of DTOs, and saving also returns a list.
 */
package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.dto.CustomColorDto;

import java.util.List;

public interface CustomColorsService {
    List<CustomColorDto> saveCustomColors(List<CustomColorDto> customColors);

    List<CustomColorDto> loadCustomColors();
}
