/*
 * Declares operations that get client and user keys from requests and tokens, check several kinds
 * of token against a client key and a byte-array shared secret, and issue tokens and signatures.
 * Every verify method returns a JwtVerification, which pairs a JwtVerificationResult with the
 * decoded token data. Parameter key sets passed to the refresh-token, session and OSSA methods
 * choose which entries end up in the resulting parameter map. ClientUserKey is an immutable pair
 * returned by getClientAndUserKey.
 */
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

    /**
     * Takes the whole request, while the context variant below takes the raw token string and an
     * expected user key.
     */
    JwtVerification verifyAtlassianJwtToken(HttpServletRequest request, String clientKey, byte[] sharedSecret);

    JwtVerification verifyAtlassianContextJwtToken(String jwt, String clientKey, String userKey, byte[] sharedSecret);

    JwtVerification verifyOssaJwtToken(HttpServletRequest request, String clientKey, String sourceId, String sessionId,
            byte[] sharedSecret, Set<String> parameterKeys);

    /**
     * Same as the overload above but with an explicit verifyExpiration flag.
     */
    JwtVerification verifyOssaJwtToken(HttpServletRequest request, String clientKey, String sourceId, String sessionId,
            byte[] sharedSecret, Set<String> parameterKeys, boolean verifyExpiration);

    /**
     * Checks the source and the fingerprint only when checkSource and checkFingerPrint are set.
     */
    JwtVerification verifyOssaJwtToken(String jwt, String clientKey, String sourceId, String sessionId, byte[] sharedSecret,
            Set<String> parameterKeys, boolean checkSource, boolean checkFingerPrint, boolean verifyExpiration);

    /**
     * Argument order differs from verifyOssaJwtToken: sourceId and sessionId come before clientKey
     * here, so positional mix-ups will still compile.
     */
    JwtVerification verifyOssaJwtRefreshToken(String jwt, String sourceId, String sessionId, String clientKey,
            byte[] sharedSecret, Set<String> parameterKeys);

    /**
     * Body parameters are passed separately from the request, so a caller that has already read
     * the body can supply them.
     */
    JwtVerification verifyOssRequestToken(HttpServletRequest request, Map<String, String[]> bodyParams,
            String clientKey, byte[] sharedSecret, String sourceId, String sessionId, boolean checkSource, boolean checkFingerPrint);

    /**
     * Extra parameters are single strings here, unlike the String array maps used elsewhere.
     */
    AuthTokens createRefreshAndAccessToken(String userKey, String clientKey, byte[] sharedSecret, String sourceId, String sessionId,
            Map<String, String> extraParams);

    String sign(String issuer, byte[] sharedSecret, String method, String uri, String queryParameters);

    String createSignatureToObtainJwtToken(String clientKey, byte[] sharedSecret, String oauthClientId, String baseUrl, String accountId);

    String createAtlassianSignature(String clientKey, byte[] sharedSecret, String userId, String method, String uri, String queryParameters);

    String createAtlassianContextToken(String clientKey, byte[] sharedSecret, String userId);

    /**
     * expireInMinutes is a boxed Integer, so callers can pass null.
     */
    String createOssRequestToken(String clientKey, byte[] sharedSecret, String sourceId, String sessionId, String userId, String method, String uri, Map<String, String[]> queryParameters, Integer expireInMinutes);

    String getJwtToken(HttpServletRequest req);

    /**
     * Returns nothing, so its effect can only come through side effects such as changes to the
     * passed SignedObject. The matching verifySignedObjectToken takes the same ids in the same
     * order, minus the expiry.
     */
    void signObject(String userId, String sourceId, String sessionId, SignedObject signedObject,
                           String clientKey, byte[] sharedSecret, Integer expireInMinutes);

    JwtVerification verifySignedObjectToken(String userId, String sourceId, String sessionId,
            SignedObject signedObject, String clientKey, byte[] sharedSecret);

    String getSessionToken(HttpServletRequest req);

    /**
     * Has no equals or hashCode override, so two instances holding equal keys are still compared
     * by identity.
     */
    public static class ClientUserKey {

        private final String clientKey;

        private final String userKey;

        /**
         * No null checks, so either key may be null.
         */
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
