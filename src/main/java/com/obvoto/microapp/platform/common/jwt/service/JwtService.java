package com.obvoto.microapp.platform.common.jwt.service;

import com.obvoto.microapp.platform.common.model.AuthTokens;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public interface JwtService {

    ClientUserKey getClientAndUserKey(HttpServletRequest request);

    String getClientKeyFromOssRequestToken(String ossRequestToken);

    String getClientKeyFromSessionToken(String sessionToken);

    /**
     * Constructs the jwt information from a refresh token.
     *
     * @param refreshToken
     *            a valid refresh token
     * @param parameterKeys
     *            a set of parameter keys which should be included in the resultant 'parameters' map
     * @return the jwt information context.
     */
    JwtInfo getJwtInfoFromRefreshToken(String refreshToken, Set<String> parameterKeys);

    Map<String, String[]> getSessionParameters(Map<String, Object> sessionAttributes, Set<String> parameterKeys);

    JwtVerification verifyAtlassianJwtToken(HttpServletRequest request, String token, byte[] secret);

    JwtVerification verifyAtlassianContextJwtToken(String token, String audience, String issuer, byte[] secret);

    JwtVerification verifyOssaJwtToken(HttpServletRequest request, String token, String audience, String issuer,
            byte[] secret, Set<String> parameterKeys);

    /**
     * Same as the overload above, with control over whether an expired token is accepted.
     */
    JwtVerification verifyOssaJwtToken(HttpServletRequest request, String token, String audience, String issuer,
            byte[] secret, Set<String> parameterKeys, boolean allowExpired);

    /**
     * Checks the subject and the issuer only when verifySubject and verifyIssuer are set.
     */
    JwtVerification verifyOssaJwtToken(String token, String audience, String issuer, String subject, byte[] secret,
            Set<String> parameterKeys, boolean allowExpired, boolean verifySubject, boolean verifyIssuer);

    JwtVerification verifyOssaJwtRefreshToken(String refreshToken, String audience, String issuer, String subject,
            byte[] secret, Set<String> parameterKeys);

    JwtVerification verifyOssRequestToken(HttpServletRequest request, Map<String, String[]> parameters,
            String jwtRequestToken, byte[] secret, String gadgetId, String userKey, boolean canActorOnly, boolean failOpen);

    AuthTokens createRefreshAndAccessToken(String audience, String requestPath, byte[] secret, String method, String userKey,
            Map<String, String> parameters);

    String sign(String httpMethod, byte[] secret, String audience, String userKey, String requestPath);

    String createSignatureToObtainJwtToken(String audience, byte[] secret, String method, String userKey, String requestPath);

    String createAtlassianSignature(String method, byte[] secret, String audience, String requestPath, String jwtToken, String userKey);

    String createAtlassianContextToken(String audience, byte[] verificationKey, String subject);

    String createOssRequestToken(String audience, byte[] secret, String method, String requestPath, String gadgetId, String userKey, String queryString, Map<String, String[]> parameters, Integer validityPeriodSeconds);

    String getJwtToken(HttpServletRequest req);

    void signObject(String audience, String userKey, String sharedSecret, SignedObject signedObject,
                           String method, byte[] secret, Integer expirySeconds);

    JwtVerification verifySignedObjectToken(String audience, String userKey, String sharedSecret,
            SignedObject signedObject, String method, byte[] secret);

    String getSessionToken(HttpServletRequest req);

    /**
     * Immutable pair of keys; the constructor does not check for null, so either value may be
     * null.
     */
    public static class ClientUserKey {

        private final String clientKey;

        private final String userKey;

        public ClientUserKey(String clientKey, String userKey) {
            this.clientKey = clientKey;
            this.userKey = userKey;
        }

        public String getClientKey() {
            return clientKey;
        }

        public String getUserKey() {
            return userKey;
        }
    }

}
