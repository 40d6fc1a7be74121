/*
 * Callback with a single no-argument, no-result receive method; implementers decide what receiving
 * does.
 */
package com.obvoto.atlassian.common.server.ratelimit;

public interface RateLimitMessageConsumer {

	void receive();
}
