/*
 * Builds the snapshot sent during a cloud migration by copying the current settings and the loaded
 * custom colours into a new MigrationDto on each call; it only reads from both services.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.obvoto.atlassian.common.server.service.MigrationService;
import com.obvoto.atlassian.confluence.common.dto.MigrationDto;
import com.obvoto.atlassian.confluence.common.service.CustomColorsService;
import com.obvoto.atlassian.confluence.common.service.SettingsService;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class MigrationServiceImpl implements MigrationService {

    @Inject
    private volatile SettingsService settingsService;
    @Inject
    private volatile CustomColorsService customColorsService;

    @Override
    public MigrationDto prepareMigration() {
        // A fresh DTO per call, so two migrations never share one object.
        MigrationDto migrationDto = new MigrationDto();
        migrationDto.setSettings(settingsService.getSettings());
        migrationDto.setCustomColors(customColorsService.loadCustomColors());
        return migrationDto;
    }
}
