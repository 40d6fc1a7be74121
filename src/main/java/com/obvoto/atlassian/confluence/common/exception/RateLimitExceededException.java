/*
 * Bundles the rate limit details of a rejected call into one unchecked exception with read-only
 * getters. Both constructors leave the message null, since neither passes one to the superclass.
 */
package com.obvoto.atlassian.confluence.common.exception;

/**
 * Unchecked. Carries what the rate limit mapper sends back: Retry-After, reset time, limit, limit
 * type and the HTTP status, which is 429 unless a status is given.
 */
public class RateLimitExceededException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private static final int TOO_MANY_REQUESTS = 429;

    /**
     * Boxed, so any of these may be null. status alone is always non-null, because both
     * constructors receive it as an int.
     */
    private final Integer retryAfter;
    private final Long limitReset;
    private final Integer limit;
    private final Integer status;
    private final String type;

    /**
     * For example, (30, reset, 100, type) delegates with status 429, so getStatus returns 429.
     */
    public RateLimitExceededException(Integer retryAfter, Long limitReset, Integer limit, String type) {
        this(retryAfter, limitReset, limit, TOO_MANY_REQUESTS, type);
    }

    public RateLimitExceededException(Integer retryAfter, Long limitReset, Integer limit, int status, String type) {
        this.retryAfter = retryAfter;
        this.limitReset = limitReset;
        this.limit = limit;
        this.status = status;
        this.type = type;
    }

    public Integer getRetryAfter() {
        return retryAfter;
    }

    public Long getLimitReset() {
        return limitReset;
    }

    public Integer getLimit() {
        return limit;
    }

    public Integer getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }
}
