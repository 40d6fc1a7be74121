/*
 * A SAL ResponseException that records the rate-limit figures it was built with, each readable
 * through its own getter.
 */
package com.obvoto.atlassian.confluence.server.client.exception;

import com.atlassian.sal.api.net.ResponseException;

public class RateLimitExceededResponseException extends ResponseException {

  private Integer retryAfter;
  private Integer limit;
  private Integer remaining;

  /**
   * Calls the no-argument superclass constructor, so the exception has no message; any of the
   * three boxed values may be null.
   */
  public RateLimitExceededResponseException(Integer retryAfter, Integer limit, Integer remaining) {
    this.retryAfter = retryAfter;
    this.limit = limit;
    this.remaining = remaining;
  }

  public Integer getRetryAfter() {
    return retryAfter;
  }

  public Integer getLimit() {
    return limit;
  }

  public Integer getRemaining() {
    return remaining;
  }
}
