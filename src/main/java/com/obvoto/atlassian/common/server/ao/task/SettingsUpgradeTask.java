package com.obvoto.atlassian.common.server.ao.task;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.activeobjects.tx.Transactional;
import com.obvoto.atlassian.confluence.common.dto.SettingsDto;
import com.obvoto.atlassian.confluence.common.model.AutoRefreshTimeInterval;
import com.obvoto.atlassian.confluence.common.service.SettingsService;

import javax.inject.Inject;

/**
 * It fixes wrong settings record with an auto refresh interval shorter than 5 minutes.
 */
public class SettingsUpgradeTask implements ActiveObjectsUpgradeTask {
    private SettingsService settingsService;

    @Inject
    public SettingsUpgradeTask(SettingsService settingsService) {
        this.settingsService = settingsService;
    }

    @Override
    public ModelVersion getModelVersion() {
        // Version 2, so on an upgrade from below it this runs after PermissionMigrationTask at
        // version 1.
        return ModelVersion.valueOf("2");
    }

    /**
     * Fixes settings.
     */
    @Transactional
    @Override
    public void upgrade(ModelVersion currentVersion, ActiveObjects ao) {
        // * load settings
        // * if it is null, exit upgrade
        // * if auto refresh time for chart is less than 5min, set it to 5 min
        // * save settings
        SettingsDto settingsDto = settingsService.getSettings();

        if (settingsDto == null) {
            // settings not initialized yet
            return;
        }

        // Only minute-based intervals are raised: 3 MINUTES becomes 5, while an interval of 3 in
        // any other unit is left as it is.
        if (settingsDto.getAutoRefreshTimeIntervalType() == AutoRefreshTimeInterval.MINUTES &&
                settingsDto.getAutoRefreshTimeInterval() < 5) {

            settingsDto.setAutoRefreshTimeInterval(5);
            // Saved only when the value changed, so a record that already meets the minimum is not
            // rewritten.
            settingsService.saveSettings(settingsDto);
        }
    }
}
