/*
 * Holds the details of one JWT, built in one of two ways. From jose4j JwtClaims it copies the
 * issue and expiry times, the subject as user key, an editor flag and a public-shared-dashboard
 * flag. Bare, it holds only a user key, a refresh token id and an editor flag. Issuer and audience
 * are read lazily from the kept claims on first request and then cached; with no claims they stay
 * null.
 */
package com.obvoto.microapp.platform.common.jwt.service.impl;

import com.obvoto.microapp.platform.common.jwt.JwtVerificationResult;
import com.obvoto.microapp.platform.common.jwt.service.JwtInfo;

import java.util.Collections;
import java.util.Map;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;

public class JwtInfoImpl implements JwtInfo
{
    private final long issuedAt;
    private final long expiresAt;
    private final String jwtToken;
    private final String userKey;
    private String issuer;
    private String audience;
    private final Map<String, String[]> parameters;
    private final boolean editor;
    private final boolean publicSharedDashboard;
    private final String refreshTokenId;
    private JwtClaims claims;

    /**
     * Delegates to the bare constructor with a null user key, a null refresh token id and editor
     * false.
     */
    public JwtInfoImpl(final JwtVerificationResult result)
    {
        this(null, null, false);
    }

    /**
     * Delegates to the bare constructor with the given user key, a null refresh token id and
     * editor false.
     */
    public JwtInfoImpl(final JwtVerificationResult result, final String userKey)
    {
        this(userKey, null, false);
    }

    /**
     * In the bare form, both times are 0, and token, issuer, audience and claims are null.
     * Parameters are an empty map and the dashboard flag is false, so getIssuer and getAudience
     * return null.
     */
    public JwtInfoImpl(
            final String userKey,
            final String refreshTokenId,
            final boolean editor)
    {
        this.issuedAt = 0L;
        this.expiresAt = 0L;
        this.jwtToken = null;
        this.userKey = userKey;
        this.issuer = null;
        this.audience = null;
        this.parameters = Collections.emptyMap();
        this.editor = editor;
        this.publicSharedDashboard = false;
        this.refreshTokenId = refreshTokenId;
    }

    public JwtInfoImpl(
            final JwtClaims jwtClaims,
            final String jwt,
            final Map<String, String[]> sessionParameters,
            final String refreshTokenId)
            throws MalformedClaimException
    {
        // Kept so that getIssuer and getAudience can read claims later.
        this.claims = jwtClaims;
        this.parameters = sessionParameters;
        // A missing iat or exp claim becomes 0; otherwise the NumericDate becomes epoch
        // milliseconds, so an iat of 1000 seconds gives 1000000.
        this.issuedAt = jwtClaims.getIssuedAt() == null ? 0L : jwtClaims.getIssuedAt().getValueInMillis();
        this.expiresAt = jwtClaims.getExpirationTime() == null ? 0L : jwtClaims.getExpirationTime().getValueInMillis();
        this.jwtToken = jwt;
        this.userKey = jwtClaims.getSubject();
        this.issuer = null;
        this.audience = null;
        // The isEditor claim must be a string or absent. parseBoolean gives true only for "true"
        // in any letter case, so an absent claim gives false; a non-string value throws
        // ClassCastException.
        this.editor = Boolean.parseBoolean((String) jwtClaims.getClaimValue("isEditor"));

        final Object view = jwtClaims.getClaimValue("view");
        // True when either the type claim or the view claim equals the marker string.
        publicSharedDashboard = ("public-shared-dashboard".equals(jwtClaims.getClaimValue("type"))) || ("public-shared-dashboard".equals(view));
        this.refreshTokenId = refreshTokenId;
    }

    @Override
    public long getIssuedAt()
    {
        return this.issuedAt;
    }

    @Override
    public long getExpiresAt()
    {
        return this.expiresAt;
    }

    @Override
    public String getJwtToken()
    {
        return jwtToken;
    }

    @Override
    public String getUserKey()
    {
        return this.userKey;
    }

    @Override
    public String getIssuer()
    {
        // The value is cached after the first non-null read. An absent issuer claim is looked up
        // again on every call, and a malformed claim surfaces as an unchecked RuntimeException.
        if (issuer == null && claims != null)
        {
            try
            {
                issuer =  claims.getIssuer();
            }
            catch (MalformedClaimException e)
            {
                throw new RuntimeException(e);
            }
        }
        return issuer;
    }

    @Override
    public String getAudience()
    {
        if (audience == null && claims != null)
        {
            try
            {
                // Reads aud as a single string. An aud of another type, such as a list, makes
                // jose4j throw MalformedClaimException, which is rethrown unchecked.
                audience =  claims.getClaimValue("aud", String.class);
            }
            catch (MalformedClaimException e)
            {
                throw new RuntimeException(e);
            }
        }
        return audience;
    }

    @Override
    public Map<String, String[]> getParameters()
    {
        return this.parameters;
    }

    @Override
    public boolean isEditor()
    {
        return this.editor;
    }

    @Override
    public boolean isPublicSharedDashboard()
    {
        return this.publicSharedDashboard;
    }

    @Override
    public String getRefreshTokenId()
    {
        return this.refreshTokenId;
    }
}
