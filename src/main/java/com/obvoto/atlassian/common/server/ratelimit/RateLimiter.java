/*
 * Keeps one token bucket per key in a node-local Atlassian cache and lets the inherited
 * AbstractRateLimiter logic fetch and store buckets through getBucket and setBucket. loadSettings
 * copies the saved settings into the inherited fields enabled, capacity, refillRate and
 * refillTime, first from the constructor and then on every receive call.
 */
package com.obvoto.atlassian.common.server.ratelimit;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheFactory;
import com.atlassian.cache.CacheSettings;
import com.atlassian.cache.CacheSettingsBuilder;
import com.obvoto.atlassian.common.server.model.RateLimitSettingsDto;
import com.obvoto.atlassian.common.server.service.RateLimitSettingsMessenger;
import com.obvoto.atlassian.common.server.service.RateLimitSettingsService;
import com.obvoto.atlassian.confluence.common.ratelimit.AbstractRateLimiter;
import com.obvoto.atlassian.confluence.common.ratelimit.Bucket;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Per-user limit on REST calls, applied by the RateLimitFilter of each Jersey version through
 * tryRequest(userKey). Capacity, refill and on/off come from the rate limit settings and are read
 * again whenever the settings messenger announces an update.
 */
@Named("rateLimiter")
@Singleton
public class RateLimiter extends AbstractRateLimiter implements RateLimitMessageConsumer {

	private final Cache<String, Bucket> cache;

	private final RateLimitSettingsService rateLimitSettingsService;

	@Inject
	public RateLimiter(CacheFactory cacheFactory, RateLimitSettingsService rateLimitSettingsService,
					   RateLimitSettingsMessenger rateLimitSettingsMessenger) {

		// Buckets live in a node-local cache and are dropped 300 seconds after their last access.
		CacheSettings cacheSettings = new CacheSettingsBuilder().local().expireAfterAccess(300L, TimeUnit.SECONDS).flushable().build();
		// Passing null as the loader means the cache never creates entries by itself; an entry
		// exists only after setBucket has stored it.
		cache = cacheFactory.getCache("custom-charts:rate-limit:buckets", null, cacheSettings);

		this.rateLimitSettingsService = rateLimitSettingsService;
		loadSettings();
		// Registering comes last: a receive call before rateLimitSettingsService is assigned would
		// reach loadSettings with a null service.
		rateLimitSettingsMessenger.registerListener(this);
	}

	/**
	 * Called by the settings messenger after the settings were saved with "apply".
	 */
	@Override
	public void receive() {
		loadSettings();
	}

	/**
	 * Refill time is kept in milliseconds: 1 SECONDS gives 1000. Buckets already stored keep their
	 * tokens; the new capacity caps them at their next refill.
	 */
	private synchronized void loadSettings() {
		// synchronized keeps two runs, say the constructor's and a receive callback's, from
		// interleaving their writes to the four fields.
		RateLimitSettingsDto settings = rateLimitSettingsService.getSettings();
		enabled = settings.isRateLimitEnabled();
		capacity = settings.getRateLimitCapacity();
		refillRate = settings.getRateLimitRefillRate();
		// For example, refill time 2 with MINUTES gives 120000; values over Integer.MAX_VALUE
		// milliseconds, about 24.8 days, wrap when cast to int.
		refillTime = (int) settings.getRateLimitTimeUnit().toMillis(settings.getRateLimitRefillTime());
	}

	/**
	 * No-op hook.
	 */
	@Override
	protected void precheck() {
	}

	@Override
	protected void prebucket() {
	}

	@Override
	protected Bucket getBucket(String key) {
		// With no loader given, this returns null for a key never stored or already expired.
		return cache.get(key);
	}

	@Override
	protected void setBucket(String key, Bucket bucket) {
		// A put replaces any bucket already stored under the same key.
		cache.put(key, bucket);
	}
}
