/*
 * Carries both parts in one JSON or XML body. Either field stays null when its property is missing
 * from the input, so readers must check both before use. Both Jackson versions ignore unknown
 * properties, so extra fields do not make parsing fail.
 */
package com.obvoto.atlassian.confluence.common.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * MigrationDto contains data for migration: settings and custom colors.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class MigrationDto {

    private SettingsDto settings;

    /**
     * Each element is a CustomColorDto carrying a hex string and an index.
     */
    private List<CustomColorDto> customColors;

    @XmlElement
    public SettingsDto getSettings() {
        return settings;
    }

    public void setSettings(SettingsDto settings) {
        this.settings = settings;
    }

    @XmlElement
    public List<CustomColorDto> getCustomColors() {
        return customColors;
    }

    public void setCustomColors(List<CustomColorDto> customColors) {
        this.customColors = customColors;
    }
}
