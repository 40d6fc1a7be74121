/*
 * Adds a verification result to the JWT details of its parent. The claim-based constructor always
 * records VALID. The other constructors build the parent's bare form, with no claims, token or
 * times, and keep whatever result is passed.
 */
package com.obvoto.microapp.platform.common.jwt.service.impl;

import com.obvoto.microapp.platform.common.jwt.JwtVerificationResult;
import com.obvoto.microapp.platform.common.jwt.service.JwtVerification;

import java.util.Map;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;

public class JwtVerificationImpl extends JwtInfoImpl implements JwtVerification
{
    private final JwtVerificationResult result;

    public JwtVerificationImpl(JwtVerificationResult result)
    {
        // Chains to the four-argument form with a null user key, a null refresh token id and
        // editor false.
        this(result, null, null, false);
    }

    public JwtVerificationImpl(JwtVerificationResult result, String userKey)
    {
        this(result, userKey, null, false);
    }

    public JwtVerificationImpl(
            JwtVerificationResult result,
            String userKey,
            String refreshTokenId,
            boolean editor)
    {
        super(userKey, refreshTokenId, editor);
        this.result = result;
    }

    public JwtVerificationImpl(
            JwtClaims jwtClaims,
            String jwt,
            Map<String, String[]> sessionParameters,
            String refreshTokenId)
            throws MalformedClaimException
    {
        super(jwtClaims, jwt, sessionParameters, refreshTokenId);
        this.result = JwtVerificationResult.VALID;
    }

    @Override
    public JwtVerificationResult getResult()
    {
        return this.result;
    }
}
