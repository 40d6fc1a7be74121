/*
 * Answers feature-flag queries from the plugin's license state alone: every flag, whatever its
 * name, is reported enabled exactly when pluginService says the license is not enabled. The enum
 * overloads pass the flag's name to the string overload, and the synchronous variants hand that
 * same future to asyncUtils.runSynchronously, so all four methods give the same answer for a given
 * license state.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.obvoto.atlassian.common.server.service.PluginService;
import com.obvoto.atlassian.confluence.common.model.LaunchDarklyFeatureFlags;
import com.obvoto.atlassian.confluence.common.service.LaunchDarklyService;
import com.obvoto.microapp.platform.common.async.AsyncUtils;

import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class LaunchDarklyServiceImpl implements LaunchDarklyService {
    private final AsyncUtils asyncUtils;
    private final PluginService pluginService;

    @Inject
    public LaunchDarklyServiceImpl(final AsyncUtils asyncUtils,
                                   final PluginService pluginService) {
        this.asyncUtils = asyncUtils;
        this.pluginService = pluginService;
    }

    @Override
    public CompletableFuture<Boolean> isEnabledFeatureFlag(final String featureFlag) {
        // The featureFlag argument is ignored and the future is already completed, so callers
        // never wait. For example, with the license enabled every flag reads false.
        return CompletableFuture.completedFuture(!pluginService.isLicenseEnabled());
    }

    @Override
    public CompletableFuture<Boolean> isEnabledFeatureFlag(final LaunchDarklyFeatureFlags featureFlag) {
        return isEnabledFeatureFlag(featureFlag.getName());
    }

    @Override
    public boolean isEnabledFeatureFlagSynchronously(final String featureFlag) {
        // The future handed over is already complete, so the synchronous answer equals the
        // asynchronous one.
        return asyncUtils.runSynchronously(isEnabledFeatureFlag(featureFlag));
    }

    @Override
    public boolean isEnabledFeatureFlagSynchronously(final LaunchDarklyFeatureFlags featureFlag) {
        return asyncUtils.runSynchronously(isEnabledFeatureFlag(featureFlag));
    }
}
