/*
 * Reads and saves rate limit settings as a DTO, optionally applying a save, and can apply the
 * current settings at once.
 */
package com.obvoto.atlassian.common.server.service;

import com.obvoto.atlassian.common.server.model.RateLimitSettingsDto;

public interface RateLimitSettingsService {


    RateLimitSettingsDto getSettings();


    RateLimitSettingsDto saveSettings(RateLimitSettingsDto dto, boolean apply);


    void applyImmediately();


}
