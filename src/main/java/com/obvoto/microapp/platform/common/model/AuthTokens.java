/*
 * Groups an access token and a refresh token with an optional refresh token id. It also carries a
 * mutable local cache expiry, set after construction.
 */
package com.obvoto.microapp.platform.common.model;

public class AuthTokens
{
    private final AuthToken accessToken;
    private final AuthToken refreshToken;

    // can be null
    private final String refreshTokenId;

    /**
     * Stays null until setLocalCacheExpiry is called; the constructor never sets it.
     */
    private Integer localCacheExpiry;

    public AuthTokens(
            String refreshTokenId,
            AuthToken accessToken,
            AuthToken refreshToken)
    {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.refreshTokenId = refreshTokenId;
    }

    public AuthToken getAccessToken()
    {
        return accessToken;
    }

    public AuthToken getRefreshToken()
    {
        return refreshToken;
    }

    public String getRefreshTokenId()
    {
        return refreshTokenId;
    }

    public Integer getLocalCacheExpiry()
    {
        return localCacheExpiry;
    }

    public void setLocalCacheExpiry(Integer localCacheExpiry)
    {
        this.localCacheExpiry = localCacheExpiry;
    }
}
