/*
 * Rate limiter keyed by string whose buckets live in a node-local Atlassian cache. Buckets are
 * dropped 300 seconds after their last access. The constructor fixes the inherited limits, and the
 * precheck and prebucket hooks do nothing. getBucket and setBucket read and write buckets straight
 * through that cache.
 */
package com.obvoto.atlassian.common.server.ratelimit;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheFactory;
import com.atlassian.cache.CacheSettings;
import com.atlassian.cache.CacheSettingsBuilder;
import com.obvoto.atlassian.confluence.common.ratelimit.AbstractRateLimiter;
import com.obvoto.atlassian.confluence.common.ratelimit.Bucket;
import com.obvoto.microapp.platform.common.context.ContextHolder;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named("refreshTokenRateLimiter")
@Singleton
public class ServerRefreshTokenRateLimiter extends AbstractRateLimiter {

	private final Cache<String, Bucket> cache;

	@Inject
	private ContextHolder contextHolder;

	@Inject
	public ServerRefreshTokenRateLimiter(CacheFactory cacheFactory) {

		// local() keeps buckets on this node only; an idle key is evicted after 300 s, and
		// flushable lets a cache flush clear every bucket.
		CacheSettings cacheSettings = new CacheSettingsBuilder().local().expireAfterAccess(300L, TimeUnit.SECONDS).flushable().build();
		// No loader is passed, so a key never stored or already expired makes getBucket return
		// null.
		cache = cacheFactory.getCache("custom-charts:refesh-token:rate-limit:buckets", null, cacheSettings);

		// Inherited limits: enabled, capacity 2, refillRate 1, refillTime 60 * 1000 = 60000;
		// AbstractRateLimiter decides how they combine.
		refillRate = 1;
		enabled = true;
		refillTime = 60 * 1000;
		capacity = 2;
	}

	@Override
	protected void precheck() {
	}

	@Override
	protected void prebucket() {
	}

	@Override
	protected Bucket getBucket(String key) {
		return cache.get(key);
	}

	@Override
	protected void setBucket(String key, Bucket bucket) {
		cache.put(key, bucket);
	}
}
