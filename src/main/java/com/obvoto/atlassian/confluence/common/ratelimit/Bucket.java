/*
 * Mutable state of one token bucket with no logic of its own. Whatever applies the limit reads
 * tokens and lastRefillTimestamp, refills and spends, and writes them back through the setters.
 * Nothing here synchronizes access.
 */
package com.obvoto.atlassian.confluence.common.ratelimit;

/**
 * Token bucket state of one key. A new bucket is full: it holds capacity tokens, last refilled now.
 */
public class Bucket {

	private int tokens;
	private long lastRefillTimestamp;

	public Bucket(int capacity) {
		this.tokens = capacity;
		// Epoch milliseconds, so a refill must measure elapsed time on the same clock.
		this.lastRefillTimestamp = System.currentTimeMillis();
	}

	public int getTokens() {
		return tokens;
	}

	public void setTokens(int tokens) {
		this.tokens = tokens;
	}

	public long getLastRefillTimestamp() {
		return lastRefillTimestamp;
	}

	public void setLastRefillTimestamp(long lastRefillTimestamp) {
		this.lastRefillTimestamp = lastRefillTimestamp;
	}
}
