/*
 * Immutable pair set once in the constructor. Nothing here compares expiryTime with the clock;
 * that is left to whoever reads getExpiryTime.
 */
package com.obvoto.microapp.platform.common.model;

/**
 * A signed token and the time it expires, in epoch milliseconds rounded down to whole seconds.
 */
public class AuthToken
{
    private final String value;
    private final long expiryTime;

    public AuthToken(String value, long expiryTime)
    {
        this.value = value;
        this.expiryTime = expiryTime;
    }

    public String getValue()
    {
        return value;
    }

    public long getExpiryTime()
    {
        return expiryTime;
    }
}
