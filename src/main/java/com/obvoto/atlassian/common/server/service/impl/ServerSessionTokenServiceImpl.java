/*
 * Keeps refresh token ids and short-lived session ids in platform caches, filling the storage
 * hooks of the session token base class. Refresh token ids are listed per user, gadget and window
 * in a local and remote cache that expires entries seven days after writing. Session ids are kept
 * per user in a local cache for fifteen seconds. Token id reads and writes return already
 * completed futures.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheFactory;
import com.atlassian.cache.CacheSettings;
import com.atlassian.cache.CacheSettingsBuilder;
import com.obvoto.atlassian.common.server.model.PluginConnect;
import com.obvoto.atlassian.confluence.common.service.impl.AbstractSessionTokenService;
import com.obvoto.microapp.platform.common.context.Context;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.context.service.RegionService;
import com.obvoto.microapp.platform.common.jwt.service.JwtService;
import com.obvoto.microapp.platform.common.service.ConnectEncryptService;
import com.obvoto.microapp.platform.common.service.ConnectPropertiesService;
import com.obvoto.microapp.platform.common.service.ConnectService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.collections.CollectionUtils;

/**
 * Implementation of a access token service for the server application that store Session and Refresh tokens in cache.
 *
 */
@Named
@Singleton
public class ServerSessionTokenServiceImpl extends AbstractSessionTokenService<PluginConnect> {
    private final Cache<UserGadgetWindowKey, List<String>> refreshTokenIdsCache;
    private final Cache<Optional<String>, String> sessionIdsCache;

    @Inject
    public ServerSessionTokenServiceImpl(JwtService jwtService,
                                         ContextHolder contextHolder,
                                         Optional<RegionService> regionService,
                                         ConnectEncryptService connectEncryptService,
                                         ConnectService<PluginConnect> connectService,
                                         ContextParameterService contextParameterService,
                                         CacheFactory cacheFactory,
                                         ConnectPropertiesService connectPropertiesService) {
        super(jwtService, contextHolder, regionService, connectEncryptService, connectService, contextParameterService, connectPropertiesService);

        // Remote mode shares entries across nodes and copies values on replication, which is why
        // the key class is Serializable.
        final CacheSettings cacheSettings = new CacheSettingsBuilder()
                .local()
                .remote()
                .replicateViaCopy()
                .expireAfterWrite(7, TimeUnit.DAYS)
                .build();
        this.refreshTokenIdsCache = cacheFactory.getCache("custom-charts:refresh:tokens:ids", null, cacheSettings);
        // Local only: each node keeps its own session ids, so two nodes can give the same user
        // different ids within the same fifteen seconds.
        final CacheSettings sessionIdsCacheSettings = new CacheSettingsBuilder()
                .local()
                .replicateViaCopy()
                .expireAfterWrite(15, TimeUnit.SECONDS)
                .build();
        this.sessionIdsCache = cacheFactory.getCache("custom-charts:session:ids", null, sessionIdsCacheSettings);
    }

    @Override
    protected CompletableFuture<Boolean> canToggleEditor(Context<PluginConnect> context) {
        // Completes at once with null rather than a true or false answer, and the context is not
        // consulted.
        return CompletableFuture.completedFuture(null);
    }

    @Override
    protected CompletableFuture<List<String>> getRefreshTokenIds(PluginConnect connect, String userKey, String windowId, String gadgetId) {
        //Get the old refresh token Ids for the gadget specified.

        UserGadgetWindowKey key = new UserGadgetWindowKey(userKey, gadgetId, windowId);
        List<String> refreshTokenIds = refreshTokenIdsCache.get(key);
        return CompletableFuture.completedFuture(refreshTokenIds);
    }

    @Override
    protected CompletableFuture<Void> setRefreshTokenId(PluginConnect connect, String userKey, String windowId, String gadgetId,
            String refreshTokenId, List<String> storedRefreshTokenIds, boolean removeExistingTokens, Long expiryTime) {

        // The key takes gadget before window, unlike this method's parameters; both methods build
        // it in the same order, which field-by-field equality depends on.
        UserGadgetWindowKey key = new UserGadgetWindowKey(userKey, gadgetId, windowId);
        if (removeExistingTokens) {
            // Replacing drops every earlier id for this key and leaves a single-element list.
            refreshTokenIdsCache.put(key, Arrays.asList(refreshTokenId));
        } else {
            // The list comes from the caller, not from the cache, so a stale list would overwrite
            // ids added since it was read; copying leaves the caller's list unchanged.
            List<String> updatedRefreshTokens = CollectionUtils.isEmpty(storedRefreshTokenIds) ? new ArrayList<>() : new ArrayList<>(storedRefreshTokenIds);

            // Duplicates are skipped: stored [a, b] plus b stays [a, b], and plus c gives [a, b,
            // c]. Either way the put rewrites the entry and restarts its seven-day expiry.
            if (!updatedRefreshTokens.contains(refreshTokenId)) {
                updatedRefreshTokens.add(refreshTokenId);
            }
            refreshTokenIdsCache.put(key, updatedRefreshTokens);
        }

        return CompletableFuture.completedFuture(null);
    }

    @Override
    public synchronized String generateSessionId(PluginConnect connect, String userKey) {
        // Cache the session for 15s to ensure that the same session token is used for multiple
        // requests from a gadget/widget.
        return sessionIdsCache.get(Optional.ofNullable(userKey), () -> {
            return UUID.randomUUID().toString();
        });
    }

    @Override
    public int cleanUpRefreshTokens() {
        throw new UnsupportedOperationException();
    }

    /**
     * Equality and hash use all three fields, with nulls allowed through Objects.equals, so keys
     * built from the same strings find the same cache entry.
     */
    private static class UserGadgetWindowKey implements Serializable {

        private final String userKey;
        private final String gadgetId;
        private final String windowId;

        public UserGadgetWindowKey(String userKey, String gadgetId, String windowId) {
            this.userKey = userKey;
            this.gadgetId = gadgetId;
            this.windowId = windowId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof UserGadgetWindowKey))
                return false;
            UserGadgetWindowKey that = (UserGadgetWindowKey) o;
            return Objects.equals(userKey, that.userKey)
                && Objects.equals(gadgetId, that.gadgetId)
                && Objects.equals(windowId, that.windowId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(userKey, gadgetId, windowId);
        }
    }

    @Override
    public CompletableFuture<Void> deleteAll(PluginConnect connectToDelete) {
        // Completes immediately without removing anything from either cache.
        return CompletableFuture.completedFuture(null);
    }

    @Override
    protected Integer getLocalCacheExpiry() {
        return null;
    }
}
