/*
 * Checks feature flags by string key or by enum, either as a future or as a plain boolean returned
 * on the caller's thread.
 */
package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.model.LaunchDarklyFeatureFlags;

import java.util.concurrent.CompletableFuture;

public interface LaunchDarklyService {

    CompletableFuture<Boolean> isEnabledFeatureFlag(String featureFlagKey);

    CompletableFuture<Boolean> isEnabledFeatureFlag(LaunchDarklyFeatureFlags flag);

    boolean isEnabledFeatureFlagSynchronously(String featureFlagKey);

    boolean isEnabledFeatureFlagSynchronously(LaunchDarklyFeatureFlags flag);
}
