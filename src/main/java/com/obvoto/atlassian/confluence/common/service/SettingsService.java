/*
 * Reads and saves settings, and checks a DTO's auto-refresh interval.
 */
package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.dto.SettingsDto;
import com.obvoto.atlassian.confluence.common.model.AutoRefreshTimeInterval;

public interface SettingsService {
    SettingsDto getSettings();

    SettingsDto saveSettings(SettingsDto dto);

    /**
     * MINUTES needs an interval above 4 and other types need one above 0, so 5 minutes passes, 4
     * minutes fails and 1 passes for other types.
     */
    static boolean isValid(SettingsDto dto) {
        return dto.getAutoRefreshTimeInterval() > (dto
                .getAutoRefreshTimeIntervalType() == AutoRefreshTimeInterval.MINUTES ? 4 : 0);
    }
}
