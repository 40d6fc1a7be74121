/*
 * Issues and checks HS256-signed JWTs with jose4j for three kinds of token. The first kind is
 * request tokens, whose "qsh" claim binds them to one HTTP method, URI and parameter set. The
 * second is session access and refresh tokens issued as "oss", which carry SHA-256 hashes of a
 * source id and a session id. The third is tokens that sign a SignedObject's field values. Every
 * signer turns claims into a JsonWebSignature keyed by the shared secret, and every verifier
 * builds a JwtConsumerBuilder with matching rules and then compares hashes recomputed through
 * hash, canonicalQuery and canonicalObject against the claims. Verifiers report outcomes as
 * JwtVerificationImpl results instead of throwing; an expired token becomes EXPIRED and other
 * failures become INVALID, CLAIM_FAILED, NO_QSH or similar codes.
 */
package com.obvoto.microapp.platform.common.jwt.service.impl;

import com.obvoto.microapp.platform.common.jwt.JwtVerificationResult;
import com.obvoto.microapp.platform.common.jwt.service.JwtInfo;
import com.obvoto.microapp.platform.common.jwt.service.JwtService;
import com.obvoto.microapp.platform.common.jwt.service.JwtVerification;
import com.obvoto.microapp.platform.common.jwt.service.SignedObject;
import com.obvoto.microapp.platform.common.model.AuthToken;
import com.obvoto.microapp.platform.common.model.AuthTokens;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.consumer.AudValidator;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.IssValidator;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.jose4j.lang.JoseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state of its own: every method builds its own consumer, claims and signature,
 * and subclasses supply only the request-token parameter name.
 */
public abstract class AbstractJwtService implements JwtService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractJwtService.class);

    /**
     * Matched case-sensitively, trailing space included: a header "JWT abc" yields "abc", while
     * "Bearer abc" or "jwt abc" makes getJwtToken fall back to the query parameter.
     */
    private static final String AUTHORIZATION_JWT_PREFIX = "JWT ";

    /**
     * HS256 is the JWS name of the algorithm, and it is the only one every verifier permits.
     */
    private static final String ATLASSIAN_CONNECT_JWT_ALGORITHM = "HS256";
    /**
     * JCA name of the same HMAC, used to build the SecretKeySpec from the shared secret.
     */
    private static final String ATLASSIAN_CONNECT_JWT_ALGORITHM_JAVA_IDENTIFIER = "HmacSHA256";
    /**
     * Lifetime of access and context tokens, and the furthest exp that getSessionJwtClaims
     * accepts.
     */
    private static final int SESSION_TOKEN_EXPIRE_IN_MINUTES = 15;
    /**
     * 24 * 60 * 7 = 10080 minutes, one week; in milliseconds 10080 * 60 * 1000 = 604,800,000,
     * which still fits the int arithmetic in createRefreshToken.
     */
    private static final int REFRESH_TOKEN_EXPIRE_IN_MINUTES = 24 * 60 * 7;

    /**
     * Picks the token source by presence. If an Authorization header or the jwt query parameter
     * exists, that token's issuer and subject become the client and user keys. Otherwise the aud
     * claim of the X-OSS-AUTH-TOKEN session token becomes the client key and the user key is null.
     * An Authorization header with another scheme and no parameter leaves a null token, so the
     * method returns null; an unparsable token is logged and also gives null.
     */
    @Override
    public ClientUserKey getClientAndUserKey(HttpServletRequest request) {
        if (request.getHeader("Authorization") != null || request.getParameter(getJwtQueryName()) != null) {
            String jwt = getJwtToken(request);
            if (StringUtils.isNotBlank(jwt) ) {
                try {
                    // Claims are only read here, the signature is not verified
                    final JwtClaims claims = new JwtConsumerBuilder()
                            .setSkipAllValidators()
                            .setDisableRequireSignature()
                            .setSkipSignatureVerification()
                            .build()
                            .processToClaims(jwt);
                    return new ClientUserKey(claims.getIssuer(), claims.getSubject());
                }  catch (MalformedClaimException |InvalidJwtException e) {
                    LOGGER.error("An error occurred when retrieving client key from jwt token", e);
                    return null;
                }
            }

        } else {
            String jwt = getSessionToken(request);
            // A missing session header still produces a ClientUserKey, with both keys null, rather
            // than null.
            return new ClientUserKey(getClientKeyFromSessionToken(jwt), null);
        }
        return null;
    }

    /**
     * Reads the iss claim of an unverified request token, where createOssRequestToken stores the
     * client key. Blank input gives null, and so does an unparsable token after logging.
     */
    @Override
    public String getClientKeyFromOssRequestToken(String ossRequestToken) {
        if (StringUtils.isNotBlank(ossRequestToken) ) {
            try {
                final JwtClaims claims = new JwtConsumerBuilder()
                        .setSkipAllValidators()
                        .setDisableRequireSignature()
                        .setSkipSignatureVerification()
                        .build()
                        .processToClaims(ossRequestToken);
                return claims.getIssuer();
            } catch (MalformedClaimException |InvalidJwtException e) {
                LOGGER.error("An error occurred when retrieving client key from oss request token", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Session and refresh tokens keep the client key in aud, because iss is fixed to "oss". The
     * claim must be a single string; an array would make getClaimValue throw
     * MalformedClaimException, which is logged and becomes null.
     */
    @Override
    public String getClientKeyFromSessionToken(String sessionToken) {
        if (StringUtils.isNotBlank(sessionToken) ) {
            try {
                final JwtClaims claims = new JwtConsumerBuilder()
                        .setSkipAllValidators()
                        .setDisableRequireSignature()
                        .setSkipSignatureVerification()
                        .build()
                        .processToClaims(sessionToken);
                return claims.getClaimValue("aud", String.class);
            } catch (MalformedClaimException |InvalidJwtException e) {
                LOGGER.error("An error occurred when retrieving client key from session token", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Decodes a refresh token with every validator skipped, so signature, issuer and dates go
     * unchecked and an expired refresh token still yields its claims here; only an unreadable
     * token becomes INVALID. The id returned is the jti claim, which createRefreshToken filled
     * with the shared refresh token id. Blank input gives NO_TOKEN.
     */
    @Override
    public JwtInfo getJwtInfoFromRefreshToken(String refreshToken, Set<String> parameterKeys) {
        if (StringUtils.isNotBlank(refreshToken)) {
            try {
                final JwtClaims jwtClaims = new JwtConsumerBuilder()
                        .setSkipAllValidators()
                        .setDisableRequireSignature()
                        .setSkipSignatureVerification()
                        .build()
                        .processToClaims(refreshToken);

                Map<String, String[]> sessionParameters = getSessionParameters(jwtClaims.getClaimsMap(), parameterKeys);

                return new JwtVerificationImpl(jwtClaims, refreshToken, sessionParameters, jwtClaims.getJwtId());
            }  catch (InvalidJwtException e) {
                if (e.hasExpired()) {
                    return new JwtVerificationImpl(JwtVerificationResult.EXPIRED);
                }
                return new JwtVerificationImpl(JwtVerificationResult.INVALID);
            } catch (MalformedClaimException e) {
                return new JwtVerificationImpl(JwtVerificationResult.INVALID);
            }
        }
        return new JwtVerificationImpl(JwtVerificationResult.NO_TOKEN);
    }

    /**
     * Copies only the claims named in parameterKeys into single-element arrays, the shape of
     * servlet parameter maps. Each selected claim must hold a string, since a number or list makes
     * the cast throw ClassCastException. Named keys missing from the claims are absent from the
     * result. Example: claims {sub: "u1", team: "red"} with keys {team, x} give {team: ["red"]}; a
     * null or empty key set gives an immutable empty map.
     */
    @Override
    public Map<String,String[]> getSessionParameters(Map<String, Object> claimsMap, Set<String> parameterKeys) {
        if (CollectionUtils.isEmpty(parameterKeys)) {
            return Collections.emptyMap();
        }
        return claimsMap.entrySet()
                .stream()
                .filter(entry -> parameterKeys.contains(entry.getKey()))
                .map(entry -> new AbstractMap.SimpleEntry<>(entry.getKey(), new String[] {(String) entry.getValue()}))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Verifies a token against the request it arrived with. The token must carry an exp no more
     * than 15 minutes ahead, have iss equal to clientKey and an HS256 signature under
     * sharedSecret, with 30 seconds of clock skew allowed. Its qsh must then equal the SHA-256 hex
     * of the canonical request, built from the method, the request URI and every parameter except
     * the one named by getJwtQueryName. Success returns the claims and token with no session
     * parameters and no id.
     */
    @Override
    public JwtVerification verifyAtlassianJwtToken(HttpServletRequest request, String clientKey, byte[] sharedSecret) {
        if (sharedSecret == null) {
            return new JwtVerificationImpl(JwtVerificationResult.NO_SHARED_SECRET);
        }
        if (request.getHeader("Authorization") != null || request.getParameter(getJwtQueryName()) != null) {
            String jwt = getJwtToken(request);
            if (StringUtils.isNotBlank(jwt)) {
                try {
                    final JwtClaims jwtClaims = new JwtConsumerBuilder()
                            .setRequireExpirationTime().setMaxFutureValidityInMinutes(15)
                            .setAllowedClockSkewInSeconds(30)
                            .setExpectedIssuer(clientKey)
                            .setJwsAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.PERMIT, ATLASSIAN_CONNECT_JWT_ALGORITHM))
                            .setVerificationKey(new SecretKeySpec(sharedSecret, ATLASSIAN_CONNECT_JWT_ALGORITHM_JAVA_IDENTIFIER))
                            .build()
                            .processToClaims(jwt);

                    if (jwtClaims == null) {
                        return new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);
                    }

                    String qsh = jwtClaims.getClaimValue("qsh", String.class);
                    if (StringUtils.isBlank(qsh)) {
                        return new JwtVerificationImpl(JwtVerificationResult.NO_QSH);
                    }

                    // Example: GET /app/page?jwt=T&b=2&a=x+y gives "GET&/app/page&a=x%20y&b=2",
                    // and the hash of that string must equal qsh. getRequestURI keeps any context
                    // path and drops the query string, so the signer must hash the same path.
                    return qsh.equals(hash(canonicalQuery(getJwtQueryName(), request.getMethod(), request.getRequestURI(), request.getParameterMap())))?
                            new JwtVerificationImpl(jwtClaims, jwt, null, null):
                            new JwtVerificationImpl(JwtVerificationResult.INVALID_QSH);

                }  catch (InvalidJwtException e) {
                    if (e.hasExpired()) {
                        return new JwtVerificationImpl(JwtVerificationResult.EXPIRED);
                    }
                    return new JwtVerificationImpl(JwtVerificationResult.INVALID);
                } catch (MalformedClaimException e) {
                    return new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);
                }
            }
        }
        return new JwtVerificationImpl(JwtVerificationResult.NO_TOKEN);
    }

    /**
     * Checks a token that is not bound to one request, such as those from
     * createAtlassianContextToken; no qsh comparison is made. Expiry may lie up to 60 minutes
     * ahead and the issuer must be clientKey. With a userKey, the subject must equal it; with a
     * null userKey, the token must carry no subject at all, so a user-bound token cannot pass as
     * an anonymous one.
     */
    @Override
    public JwtVerification verifyAtlassianContextJwtToken(String jwt, String clientKey, String userKey, byte[] sharedSecret) {
        if (sharedSecret == null) {
            return new JwtVerificationImpl(JwtVerificationResult.NO_SHARED_SECRET);
        }
        if (StringUtils.isNotBlank(jwt)) {
            try {
                final JwtConsumerBuilder jwtConsumerBuilder = new JwtConsumerBuilder()
                        .setRequireExpirationTime().setMaxFutureValidityInMinutes(60)
                        .setAllowedClockSkewInSeconds(30);

                if (userKey != null) {
                    jwtConsumerBuilder.setExpectedSubject(userKey);
                }

                final JwtClaims jwtClaims = jwtConsumerBuilder
                        .setExpectedIssuer(clientKey)
                        .setJwsAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.PERMIT, ATLASSIAN_CONNECT_JWT_ALGORITHM))
                        .setVerificationKey(new SecretKeySpec(sharedSecret, ATLASSIAN_CONNECT_JWT_ALGORITHM_JAVA_IDENTIFIER))
                        .build()
                        .processToClaims(jwt);

                if (jwtClaims == null) {
                    return new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);

                }

                if (userKey == null && jwtClaims.getSubject() != null) {
                    return new JwtVerificationImpl(JwtVerificationResult.INVALID);
                }

                return new JwtVerificationImpl(jwtClaims, jwt, null, null);

            }  catch (InvalidJwtException e) {
                if (e.hasExpired()) {
                    return new JwtVerificationImpl(JwtVerificationResult.EXPIRED);
                }
                return new JwtVerificationImpl(JwtVerificationResult.INVALID);
            } catch (MalformedClaimException e) {
                return new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);
            }
        } else {
            return new JwtVerificationImpl(JwtVerificationResult.NO_TOKEN);
        }
    }

    /**
     * Reads the session token from X-OSS-AUTH-TOKEN and verifies it with the source, fingerprint
     * and date checks all on.
     */
    @Override
    public JwtVerification verifyOssaJwtToken(HttpServletRequest request, String clientKey, String sourceId, String sessionId, byte[] sharedSecret, Set<String> parameterKeys) {
        return verifyOssaJwtToken(getSessionToken(request), clientKey, sourceId, sessionId, sharedSecret, parameterKeys, true, true, true);
    }

    /**
     * Same as the overload above, except that the caller chooses whether dates are checked; see
     * getSessionJwtClaims.
     */
    @Override
    public JwtVerification verifyOssaJwtToken(HttpServletRequest request, String clientKey, String sourceId, String sessionId, byte[] sharedSecret, Set<String> parameterKeys, boolean verifyExpiration) {
        return verifyOssaJwtToken(getSessionToken(request), clientKey, sourceId, sessionId, sharedSecret, parameterKeys, true, true, verifyExpiration);
    }

    /**
     * Verifies an access token from createAccessToken. getSessionJwtClaims checks the signature,
     * issuer "oss" and audience clientKey, and then the source and fingerprint hashes are compared
     * with sourceId and sessionId when enabled. An enabled check with a null id always fails. The
     * id returned is the refreshTokenId claim, which links this token to the refresh token issued
     * with it; the claims chosen by parameterKeys come back as session parameters.
     */
    @Override
    public JwtVerification verifyOssaJwtToken(String jwt, String clientKey, String sourceId, String sessionId, byte[] sharedSecret, Set<String> parameterKeys, boolean checkSource, boolean checkFingerPrint, boolean verifyExpiration) {
        if (sharedSecret == null) {
            return new JwtVerificationImpl(JwtVerificationResult.NO_SHARED_SECRET);
        }
        if (StringUtils.isNotBlank(jwt)) {
            try {
                final JwtClaims jwtClaims = getSessionJwtClaims(jwt, sourceId, clientKey, sharedSecret, verifyExpiration);
                if (jwtClaims == null) {
                    return new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);
                }
                if (checkSource && !checkSourceHash(sourceId, jwtClaims)) {
                    return new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);
                }

                if (checkFingerPrint && !checkFingerPrint(sessionId, jwtClaims)) {
                    return new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);
                }

                // Tokens from createAccessToken never carry qsh, so any token that does is
                // reported as INVALID_QSH instead of being accepted as a session token.
                String qsh = jwtClaims.getClaimValue("qsh", String.class);
                if (qsh != null) {
                    return new JwtVerificationImpl(JwtVerificationResult.INVALID_QSH);
                }

                Map<String, String[]> sessionParameters = getSessionParameters(jwtClaims.getClaimsMap(), parameterKeys);

                return new JwtVerificationImpl(jwtClaims, jwt, sessionParameters, jwtClaims.getStringClaimValue("refreshTokenId"));
            }  catch (InvalidJwtException e) {
                if (e.hasExpired()) {
                    return new JwtVerificationImpl(JwtVerificationResult.EXPIRED);
                }

                return new JwtVerificationImpl(JwtVerificationResult.INVALID);
            } catch (MalformedClaimException e) {
                return new JwtVerificationImpl(JwtVerificationResult.INVALID);
            }
        }
        return new JwtVerificationImpl(JwtVerificationResult.NO_TOKEN);
    }

    /**
     * Argument order differs from verifyOssaJwtToken: sourceId and sessionId come before
     * clientKey. The rules match those for access tokens, except that exp may lie up to 10080
     * minutes ahead, date checks cannot be turned off and source and fingerprint are always
     * compared. The id returned is the jti, which createRefreshToken set to the shared refresh
     * token id.
     */
    @Override
    public JwtVerification verifyOssaJwtRefreshToken(String jwt, String sourceId, String sessionId, String clientKey, byte[] sharedSecret, Set<String> parameterKeys) {
        if (sharedSecret == null) {
            return new JwtVerificationImpl(JwtVerificationResult.NO_SHARED_SECRET);
        }
        if (StringUtils.isNotBlank(jwt)) {
            try {
                final JwtClaims jwtClaims = getRefreshJwtClaims(jwt, clientKey, sharedSecret);
                if (jwtClaims == null) {
                    return new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);
                }
                if (!checkSourceHash(sourceId, jwtClaims)) {
                    return new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);
                }

                if (!checkFingerPrint(sessionId, jwtClaims)) {
                    return new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);
                }

                String qsh = jwtClaims.getClaimValue("qsh", String.class);
                if (qsh != null) {
                    return new JwtVerificationImpl(JwtVerificationResult.INVALID_QSH);
                }

                Map<String, String[]> sessionParameters = getSessionParameters(jwtClaims.getClaimsMap(), parameterKeys);

                return new JwtVerificationImpl(jwtClaims, jwt, sessionParameters, jwtClaims.getJwtId());

            } catch (InvalidJwtException e) {
                if (e.hasExpired()) {
                    return new JwtVerificationImpl(JwtVerificationResult.EXPIRED);
                }
                return new JwtVerificationImpl(JwtVerificationResult.INVALID);
            } catch (MalformedClaimException e) {
                return new JwtVerificationImpl(JwtVerificationResult.INVALID);
            }
        }
        return new JwtVerificationImpl(JwtVerificationResult.NO_TOKEN);
    }

    /**
     * True only when sourceId is non-null and its SHA-256 hex equals the "source" claim; a missing
     * claim compares as unequal. Example: a token made with sourceId "tab-1" holds hash("tab-1"),
     * so verifying with "tab-2" fails. A non-string claim makes getClaimValue throw
     * MalformedClaimException, which callers map to INVALID or CLAIM_FAILED.
     */
    private boolean checkSourceHash(String sourceId, JwtClaims jwtClaims) throws MalformedClaimException {
        if (sourceId != null) {
            String sourceSha = hash(sourceId);
            String sourceJwtClaim = jwtClaims.getClaimValue("source", String.class);
            if (sourceSha.equals(sourceJwtClaim)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as checkSourceHash, applied to sessionId and the "fingerprint" claim, so a token
     * verifies only for the session id it was issued with.
     */
    private boolean checkFingerPrint(String sessionId, JwtClaims jwtClaims) throws MalformedClaimException {
        if (sessionId != null) {
            final String fingerPrint = hash(sessionId);
            final String fingerPrintJwtClaim = jwtClaims.getClaimValue("fingerprint", String.class);
            if (fingerPrint.equals(fingerPrintJwtClaim)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Verifies a token taken from the "ossRequestToken" query parameter: it needs an HS256
     * signature under sharedSecret and issuer clientKey. An exp claim is not required, matching
     * createOssRequestToken, where expireInMinutes may be null; one that is present is still
     * enforced by the consumer's date check. Optional source and fingerprint checks follow, and
     * then qsh must match the request rebuilt from the method, the URI and the merged query and
     * body parameters. Success returns VALID with the token's subject.
     */
    @Override
    public JwtVerification verifyOssRequestToken(HttpServletRequest request, Map<String, String[]> bodyParams, String clientKey, byte[] sharedSecret, String sourceId, String sessionId, boolean checkSource, boolean checkFingerPrint) {
        final String ossRequestToken = request.getParameter("ossRequestToken");

        if (StringUtils.isNotBlank(ossRequestToken)) {
            try {
                final JwtClaims jwtClaims = new JwtConsumerBuilder()
                        .setExpectedIssuer(clientKey)
                        .setJwsAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.PERMIT, ATLASSIAN_CONNECT_JWT_ALGORITHM))
                        .setVerificationKey(new SecretKeySpec(sharedSecret, ATLASSIAN_CONNECT_JWT_ALGORITHM_JAVA_IDENTIFIER))
                        .build()
                        .processToClaims(ossRequestToken);


                if (jwtClaims == null) {
                    return new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);
                }

                if (checkSource && !checkSourceHash(sourceId, jwtClaims)) {
                    return new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);
                }

                if (checkFingerPrint && !checkFingerPrint(sessionId, jwtClaims)) {
                    return new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);
                }

                final String qsh = jwtClaims.getClaimValue("qsh", String.class);
                if (StringUtils.isBlank(qsh)) {
                    return new JwtVerificationImpl(JwtVerificationResult.NO_QSH);
                }

                // Token and cache-busting parameters are not part of the query hash
                final Set<String> ignoredParams = Stream.of("ossRequestToken", "ossJwt", "jwt", "_").collect(Collectors.toSet());
                // Query and body parameters form one map. A key present in both makes
                // Collectors.toMap throw IllegalStateException, which is not caught here, and
                // bodyParams must be non-null.
                final Map<String, String[]> filteredParams = Stream
                        .concat(request.getParameterMap().entrySet().stream(), bodyParams.entrySet().stream())
                        .filter(param -> !ignoredParams.contains(param.getKey()))
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

                // Example: POST /api/save?ossRequestToken=T&_=123 with body {name: ["a"]} hashes
                // "POST&/api/save&name=a". createOssRequestToken excludes nothing when it hashes,
                // so the map it signs must omit the four ignored names for the hashes to agree.
                return qsh.equals(hash(canonicalQuery("ossRequestToken",request.getMethod(), request.getRequestURI(), filteredParams)))?
                        new JwtVerificationImpl(JwtVerificationResult.VALID, jwtClaims.getSubject()) :
                        new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);

            } catch (InvalidJwtException e) {
                if (e.hasExpired()) {
                    return new JwtVerificationImpl(JwtVerificationResult.EXPIRED);
                }
                return new JwtVerificationImpl(JwtVerificationResult.INVALID);
            } catch (MalformedClaimException e) {
                return new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);
            }
        }

        return new JwtVerificationImpl(JwtVerificationResult.NO_TOKEN);
    }

    /**
     * Issues a pair tied together by one random UUID, which becomes the refresh token's jti, the
     * access token's refreshTokenId claim and the id of the returned AuthTokens. Both tokens get
     * issuer "oss", audience clientKey, subject userKey and the hashes of sourceId and sessionId,
     * so the verifiers accept them only for the same source and session. sourceId, sessionId and
     * extraParams must be non-null, or hash and the stream throw NullPointerException.
     */
    @Override
    public AuthTokens createRefreshAndAccessToken(String userKey, String clientKey, byte[] sharedSecret, String sourceId, String sessionId, Map<String, String> extraParams) {
        final String refreshTokenId = UUID.randomUUID().toString();
        AuthToken refreshToken = createRefreshToken(clientKey, sharedSecret, sourceId, sessionId, refreshTokenId, userKey, extraParams);
        AuthToken accessToken = createAccessToken(userKey, clientKey, sharedSecret, sourceId, sessionId, refreshTokenId, extraParams);
        return new AuthTokens(refreshTokenId, accessToken, refreshToken);
    }

    /**
     * Builds the week-long refresh token. extraParams are written after the standard claims, so an
     * extra key such as "sub" or "source" replaces the value set above.
     */
    private AuthToken createRefreshToken(String clientKey, byte[] sharedSecret, String sourceId, String sessionId, String refreshTokenId, String subject, Map<String, String> extraParams) {
        final int expiresInMinutes = REFRESH_TOKEN_EXPIRE_IN_MINUTES;

        JwtClaims refreshTokenClaims = new JwtClaims();
        refreshTokenClaims.setJwtId(refreshTokenId);
        refreshTokenClaims.setIssuer("oss");

        refreshTokenClaims.setSubject(subject);
        refreshTokenClaims.setIssuedAtToNow();
        refreshTokenClaims.setExpirationTimeMinutesInTheFuture(expiresInMinutes);
        refreshTokenClaims.setAudience(clientKey);
        refreshTokenClaims.setStringClaim("source", hash(sourceId));
        refreshTokenClaims.setStringClaim("fingerprint", hash(sessionId));

        extraParams
                .entrySet()
                .stream()
                .forEach(param -> refreshTokenClaims.setClaim(param.getKey(), param.getValue()));

        // Expiry for callers, in epoch milliseconds truncated to a whole second to match the
        // second resolution of exp. Example: now = 5,123 ms plus 604,800,000 gives 604,805,123,
        // stored as 604,805,000. It comes from a separate clock read, so it can differ slightly
        // from the exp claim.
        long expireTime = ((System.currentTimeMillis() + expiresInMinutes * 60 * 1000) / 1000L) * 1000L;
        return new AuthToken(createSignature(clientKey, sharedSecret, refreshTokenClaims), expireTime);

    }

    /**
     * Builds the 15-minute access token. Unlike the refresh token it has no jti; it carries
     * refreshTokenId instead, which verifyOssaJwtToken returns as its id. Here too, extraParams
     * override any standard claim with the same name.
     */
    private AuthToken createAccessToken(String userKey, String clientKey, byte[] sharedSecret, String sourceId, String sessionId, String refreshTokenId, Map<String, String> extraParams) {
        final int expiresInMinutes = SESSION_TOKEN_EXPIRE_IN_MINUTES;
        JwtClaims accessTokenClaims = new JwtClaims();
        accessTokenClaims.setIssuer("oss");
        accessTokenClaims.setSubject(userKey);
        accessTokenClaims.setIssuedAtToNow();
        accessTokenClaims.setExpirationTimeMinutesInTheFuture(expiresInMinutes);
        accessTokenClaims.setAudience(clientKey);
        accessTokenClaims.setStringClaim("source", hash(sourceId));
        accessTokenClaims.setStringClaim("fingerprint", hash(sessionId));
        accessTokenClaims.setClaim("refreshTokenId", refreshTokenId);

        extraParams
                .entrySet()
                .stream()
                .forEach(param -> accessTokenClaims.setClaim(param.getKey(), param.getValue()));

        // Same whole-second truncation: now = 5,123 ms plus 900,000 gives 905,123, stored as
        // 905,000.
        long expireTime = ((System.currentTimeMillis() + expiresInMinutes * 60 * 1000) / 1000L) * 1000L;
        return new AuthToken(createSignature(clientKey, sharedSecret, accessTokenClaims), expireTime);
    }

    /**
     * Signs an outgoing request with a 3-minute token whose qsh is the hash of "METHOD&uri&"
     * followed by queryParameters exactly as given. That string is not sorted or encoded here, so
     * the caller must pass it already in canonical form. Example: ("GET", "/rest/x", "a=1&b=2")
     * hashes "GET&/rest/x&a=1&b=2", and a blank query hashes "GET&/rest/x&". A JoseException is
     * rethrown without logging.
     */
    @Override
    public String sign(String issuer, byte[] sharedSecret, String method, String uri, String queryParameters) {
        final JwtClaims claims = new JwtClaims();
        claims.setIssuer(issuer);
        claims.setExpirationTimeMinutesInTheFuture(3f);
        claims.setIssuedAtToNow();
        claims.setClaim("qsh", hash(canonicalQuery(method, uri, queryParameters)));

        final JsonWebSignature signature = new JsonWebSignature();
        signature.setPayload(claims.toJson());
        signature.setAlgorithmHeaderValue(ATLASSIAN_CONNECT_JWT_ALGORITHM);
        signature.setKey(new SecretKeySpec(sharedSecret, ATLASSIAN_CONNECT_JWT_ALGORITHM_JAVA_IDENTIFIER));
        try {
            return signature.getCompactSerialization();
        } catch (JoseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a one-minute assertion with prefixed issuer and subject, the base URL in "tnt" and a
     * fixed audience, and signs it with sharedSecret through createSignature. clientKey appears
     * only in the failure log message and never enters the claims.
     */
    @Override
    public String createSignatureToObtainJwtToken(String clientKey, byte[] sharedSecret, String oauthClientId,
                                                  String baseUrl, String accountId) {
        final JwtClaims claims = new JwtClaims();
        claims.setIssuer("urn:atlassian:connect:clientid:" + oauthClientId);
        claims.setSubject("urn:atlassian:connect:useraccountid:" + accountId);
        claims.setClaim("tnt", baseUrl);
        claims.setAudience("https://oauth-2-authorization-server.services.atlassian.com");
        claims.setIssuedAtToNow();
        claims.setExpirationTimeMinutesInTheFuture(1f);

        return createSignature(clientKey, sharedSecret, claims);
    }

    /**
     * Same as sign, except that clientKey is the issuer and userId the subject; the query string
     * again goes into the qsh hash unchanged.
     */
    @Override
    public String createAtlassianSignature(String clientKey, byte[] sharedSecret, String userId,
                                           String method, String uri, String queryParameters) {
        final JwtClaims claims = new JwtClaims();
        claims.setIssuer(clientKey);
        claims.setExpirationTimeMinutesInTheFuture(3f);
        claims.setIssuedAtToNow();
        claims.setSubject(userId);
        claims.setClaim("qsh", hash(canonicalQuery(method, uri, queryParameters)));

        final JsonWebSignature signature = new JsonWebSignature();
        signature.setPayload(claims.toJson());
        signature.setAlgorithmHeaderValue(ATLASSIAN_CONNECT_JWT_ALGORITHM);
        signature.setKey(new SecretKeySpec(sharedSecret, ATLASSIAN_CONNECT_JWT_ALGORITHM_JAVA_IDENTIFIER));
        try {
            return signature.getCompactSerialization();
        } catch (JoseException e) {
            LOGGER.error(String.format("An error occurred when creating Atlassian signature for Atlassian Connect[%s]", clientKey), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Makes a 15-minute token that is not tied to one request. qsh holds the fixed literal
     * "context-qsh" instead of a hash, and a subject is set only when userId is non-null. This
     * pairs with verifyAtlassianContextJwtToken, which rejects any subject when called with a null
     * userKey.
     */
    @Override
    public String createAtlassianContextToken(String clientKey, byte[] sharedSecret, String userId) {
        final JwtClaims claims = new JwtClaims();
        claims.setIssuer(clientKey);
        claims.setExpirationTimeMinutesInTheFuture(SESSION_TOKEN_EXPIRE_IN_MINUTES);
        claims.setIssuedAtToNow();
        if (userId != null) {
            claims.setSubject(userId);
        }
        claims.setClaim("qsh", "context-qsh");

        final JsonWebSignature signature = new JsonWebSignature();
        signature.setPayload(claims.toJson());
        signature.setAlgorithmHeaderValue(ATLASSIAN_CONNECT_JWT_ALGORITHM);
        signature.setKey(new SecretKeySpec(sharedSecret, ATLASSIAN_CONNECT_JWT_ALGORITHM_JAVA_IDENTIFIER));
        try {
            return signature.getCompactSerialization();
        } catch (JoseException e) {
            LOGGER.error(String.format("An error occurred when creating Atlassian signature for Atlassian Connect[%s]", clientKey), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Signs one request for verifyOssRequestToken with issuer clientKey, subject userId and a qsh
     * taken from the map form of canonicalQuery, with no parameter left out. Expiry, source and
     * fingerprint are each added only when their argument is non-null. With expireInMinutes null
     * the token has no exp, and because the verifier does not require one, it never expires there.
     */
    @Override
    public String createOssRequestToken(String clientKey,
                                        byte[] sharedSecret,
                                        String sourceId,
                                        String sessionId,
                                        String userId,
                                        String method,
                                        String uri,
                                        Map<String, String[]> queryParameters,
                                        Integer expireInMinutes) {
        final JwtClaims claims = new JwtClaims();
        claims.setIssuer(clientKey);
        claims.setIssuedAtToNow();
        if (expireInMinutes != null) {
            claims.setExpirationTimeMinutesInTheFuture(expireInMinutes);
        }
        claims.setSubject(userId);

        if (sourceId != null) {
            claims.setStringClaim("source", hash(sourceId));
        }

        if (sessionId != null) {
            claims.setStringClaim("fingerprint", hash(sessionId));
        }

        claims.setClaim("qsh", hash(canonicalQuery(method, uri, queryParameters)));

        final JsonWebSignature signature = new JsonWebSignature();
        signature.setPayload(claims.toJson());
        signature.setAlgorithmHeaderValue(ATLASSIAN_CONNECT_JWT_ALGORITHM);
        signature.setKey(new SecretKeySpec(sharedSecret, ATLASSIAN_CONNECT_JWT_ALGORITHM_JAVA_IDENTIFIER));
        try {
            return signature.getCompactSerialization();
        } catch (JoseException e) {
            LOGGER.error(String.format("An error occurred when creating Atlassian signature for Atlassian Connect[%s]", clientKey), e);
            throw new RuntimeException(e);
        }


    }
    /**
     * Prefers an Authorization header of the form "JWT <token>" and otherwise reads the query
     * parameter named by the subclass, which may be null. A header with any other scheme is
     * ignored rather than rejected.
     */
    @Override
    public String getJwtToken(HttpServletRequest request) {
        final String authorization = request.getHeader("Authorization");
        if (StringUtils.isNotBlank(authorization) && authorization.startsWith(AUTHORIZATION_JWT_PREFIX)) {
            return authorization.substring(AUTHORIZATION_JWT_PREFIX.length());
        } else {
            return request.getParameter(getJwtQueryName());
        }
    }

    /**
     * Stores in the object a token binding its field values to userId, clientKey, sourceId and
     * sessionId. sig_val_claims holds the hash of canonicalObject, and source and fingerprint hold
     * the hashed ids. Both ids must be non-null, since hash throws NullPointerException otherwise.
     * A field value that differs at verification time, or a different runtime class, makes the
     * sig_val_claims comparison fail.
     */
    @Override
    public void signObject(String userId,
                           String sourceId,
                           String sessionId,
                           SignedObject signedObject,
                           String clientKey,
                           byte[] sharedSecret,
                           Integer expireInMinutes) {
        final JwtClaims claims = new JwtClaims();
        claims.setIssuer("oss");
        claims.setIssuedAtToNow();
        if (expireInMinutes != null) {
            claims.setExpirationTimeMinutesInTheFuture(expireInMinutes);
        }
        claims.setSubject(userId);
        claims.setAudience(clientKey);
        claims.setClaim("sig_val_claims", hash(canonicalObject(signedObject)));

        claims.setStringClaim("source", hash(sourceId));
        claims.setStringClaim("fingerprint", hash(sessionId));

        final JsonWebSignature signature = new JsonWebSignature();
        signature.setPayload(claims.toJson());
        signature.setAlgorithmHeaderValue(ATLASSIAN_CONNECT_JWT_ALGORITHM);
        signature.setKey(new SecretKeySpec(sharedSecret, ATLASSIAN_CONNECT_JWT_ALGORITHM_JAVA_IDENTIFIER));
        try {
            signedObject.setSignature(signature.getCompactSerialization());
        } catch (JoseException e) {
            LOGGER.error(String.format("An error occurred when creating Atlassian signature for Atlassian Connect[%s]", clientKey), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Requires issuer "oss", subject userId, audience clientKey and an HS256 signature; exp is
     * optional but enforced when present. Source and fingerprint must then match, which always
     * fails when sourceId or sessionId is null, and sig_val_claims must equal the hash recomputed
     * from the object's current fields. A blank stored signature gives NO_TOKEN and a missing
     * sig_val_claims gives NO_SIGNATURE.
     */
    @Override
    public JwtVerification verifySignedObjectToken(String userId,
                                                   String sourceId, String sessionId,
                                                   SignedObject signedObject,
                                                   String clientKey, byte[] sharedSecret) {
        if (StringUtils.isNotBlank(signedObject.getSignature())) {
            try {
                final JwtClaims jwtClaims = new JwtConsumerBuilder()
                        .setExpectedIssuer("oss")
                        .setExpectedSubject(userId)
                        .setExpectedAudience(clientKey)
                        .setJwsAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.PERMIT, ATLASSIAN_CONNECT_JWT_ALGORITHM))
                        .setVerificationKey(new SecretKeySpec(sharedSecret, ATLASSIAN_CONNECT_JWT_ALGORITHM_JAVA_IDENTIFIER))
                        .build()
                        .processToClaims(signedObject.getSignature());


                if (jwtClaims == null) {
                    return new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);
                }

                if (!checkSourceHash(sourceId, jwtClaims)) {
                    return new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);
                }

                if (!checkFingerPrint(sessionId, jwtClaims)) {
                    return new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);
                }

                String sig = jwtClaims.getClaimValue("sig_val_claims", String.class);
                if (StringUtils.isBlank(sig)) {
                    return new JwtVerificationImpl(JwtVerificationResult.NO_SIGNATURE);
                }

                return sig.equals(hash(canonicalObject(signedObject)))?
                        new JwtVerificationImpl(JwtVerificationResult.VALID, jwtClaims.getSubject()) :
                        new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);

            } catch (InvalidJwtException e) {
                if (e.hasExpired()) {
                    return new JwtVerificationImpl(JwtVerificationResult.EXPIRED);
                }
                return new JwtVerificationImpl(JwtVerificationResult.INVALID);
            } catch (MalformedClaimException e) {
                return new JwtVerificationImpl(JwtVerificationResult.CLAIM_FAILED);
            }
        }
        return new JwtVerificationImpl(JwtVerificationResult.NO_TOKEN);
    }

    /**
     * With verifyExpiration true, the default validators apply: exp is required and may be at most
     * 15 minutes ahead with 30 seconds of skew, issuer must be "oss" and audience clientKey.
     * Signature and algorithm checks run in both modes.
     */
    private JwtClaims getSessionJwtClaims(String jwt, String sourceId, String clientKey, byte[] sharedSecret, boolean verifyExpiration) throws InvalidJwtException {
        JwtConsumerBuilder jwtConsumerBuilder = new JwtConsumerBuilder();
        if (!verifyExpiration) {
            // Without the default validators only issuer and audience are checked
            jwtConsumerBuilder.setSkipAllDefaultValidators()
                    .registerValidator(new IssValidator(true, "oss"))
                    .registerValidator(new AudValidator(Collections.singleton(clientKey), true));
        }
        return jwtConsumerBuilder
                .setRequireExpirationTime().setMaxFutureValidityInMinutes(SESSION_TOKEN_EXPIRE_IN_MINUTES)
                .setAllowedClockSkewInSeconds(30)
                .setExpectedIssuer("oss")
                .setExpectedAudience(true, clientKey)
                .setJwsAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.PERMIT, ATLASSIAN_CONNECT_JWT_ALGORITHM))
                .setVerificationKey(new SecretKeySpec(sharedSecret, ATLASSIAN_CONNECT_JWT_ALGORITHM_JAVA_IDENTIFIER))
                .build()
                .processToClaims(jwt);
    }

    /**
     * Same rules as the session consumer with dates always checked, except that exp may lie up to
     * 10080 minutes ahead, so week-long refresh tokens pass.
     */
    private JwtClaims getRefreshJwtClaims(String jwt, String clientKey, byte[] sharedSecret) throws InvalidJwtException {
        return new JwtConsumerBuilder()
                .setRequireExpirationTime().setMaxFutureValidityInMinutes(REFRESH_TOKEN_EXPIRE_IN_MINUTES)
                .setAllowedClockSkewInSeconds(30)
                .setExpectedIssuer("oss")
                .setExpectedAudience(true, clientKey)
                .setJwsAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.PERMIT, ATLASSIAN_CONNECT_JWT_ALGORITHM))
                .setVerificationKey(new SecretKeySpec(sharedSecret, ATLASSIAN_CONNECT_JWT_ALGORITHM_JAVA_IDENTIFIER))
                .build()
                .processToClaims(jwt);
    }

    /**
     * Common signer for the access, refresh and assertion tokens. It serialises the claims as an
     * HS256 JWS payload keyed by sharedSecret and returns the compact dot-separated form. A
     * JoseException is logged with clientKey and rethrown unchecked.
     */
    private String createSignature(String clientKey, byte[] sharedSecret, JwtClaims claims) {
        final JsonWebSignature signature = new JsonWebSignature();
        signature.setPayload(claims.toJson());
        signature.setAlgorithmHeaderValue(ATLASSIAN_CONNECT_JWT_ALGORITHM);
        signature.setKey(new SecretKeySpec(sharedSecret, ATLASSIAN_CONNECT_JWT_ALGORITHM_JAVA_IDENTIFIER));
        try {
            return signature.getCompactSerialization();
        } catch (JoseException e) {
            LOGGER.error(String.format("An error occurred when creating Atlassian signature for Atlassian Connect[%s]", clientKey), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Turns a missing, empty or whitespace-only X-OSS-AUTH-TOKEN header into null, so callers need
     * to test only for null.
     */
    @Override
    public String getSessionToken(HttpServletRequest request) {
        String sessionToken = request.getHeader("X-OSS-AUTH-TOKEN");

        if (StringUtils.isNotBlank(sessionToken)) {
            return sessionToken;
        }

        return null;
    }

    /**
     * Lowercase hex of the SHA-256 digest of the UTF-8 bytes, always 64 characters; equal inputs
     * give equal strings, which the source, fingerprint, qsh and sig_val_claims comparisons rely
     * on. A null value throws NullPointerException. A fresh MessageDigest per call means
     * concurrent calls share no digest state.
     */
    private String hash(String value) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] digestBytes = digest.digest(value.getBytes(StandardCharsets.UTF_8));

            return bytesToHex(digestBytes);
        } catch (NoSuchAlgorithmException e ) {
            throw new RuntimeException(e);
        }
    }

    // Builds "METHOD&uri&k1=v1,v2&k2=..." with encoded, sorted keys and values, leaving out the jwt parameter
    private String canonicalQuery(String queryJwtName, String method, String uri, Map<String, String[]> parameters) {
        // Example: GET /x with {b: ["2", "1"], a: ["x y"], jwt: ["T"]} and the name "jwt" gives
        // "GET&/x&a=x%20y&b=1,2". Values are sorted before encoding and keys after, and a key's
        // several values are joined with commas. A null map leaves only "METHOD&uri&".
        StringBuilder result = new StringBuilder();
        result.append(method).append('&').append(uri).append('&');

        if (parameters != null) {
            String paramsToCheckStr = parameters
                    .entrySet().stream()
                    .filter((entry) -> StringUtils.isBlank(queryJwtName) || !queryJwtName.equals(entry.getKey()))
                    .collect(Collectors.toMap(
                            (e) -> encodeValue(e.getKey()),
                            (e) -> Arrays.stream(e.getValue())
                                    .sorted()
                                    .map(this::encodeValue).collect(Collectors.
                                            joining(","))))
                    .entrySet().stream()
                    .sorted((e1, e2) -> {
                        int comparisonResult = e1.getKey().compareTo(e2.getKey());
                        return comparisonResult != 0? comparisonResult : e1.getValue().compareTo(e2.getValue());
                    }).map((entry -> entry.getKey() + '=' + entry.getValue()))
                    .collect(Collectors.joining("&"));

            result.append(paramsToCheckStr);

        }

        return result.toString();
    }

    /**
     * Hashes every parameter; createOssRequestToken signs through this form.
     */
    private String canonicalQuery(String method, String uri, Map<String, String[]> parameters) {
        return canonicalQuery(null, method, uri, parameters);
    }

    /**
     * String form used by sign and createAtlassianSignature: the query is appended verbatim, with
     * no sorting, encoding or removal of token parameters.
     */
    private String canonicalQuery(String method, String uri, String queryParameters) {
        StringBuilder result = new StringBuilder();
        result.append(method).append('&').append(uri).append('&');

        if (StringUtils.isNotBlank(queryParameters)) {
            result.append(queryParameters);

        }

        return result.toString();
    }

    /**
     * Builds "ClassName&k1=v1&k2=..." from the object's field map, using the same encoding and
     * sorting as canonicalQuery, so the map's iteration order does not matter. Example: class
     * com.x.Note with {tags: ["b", "a"], id: ["7"]} gives "com.x.Note&id=7&tags=a,b". An empty map
     * gives the class name followed by "&".
     */
    private String canonicalObject(SignedObject signedObject) {
        final String name = signedObject.getClass().getName();
        final Map<String, String[]> objectFields = signedObject.getObjectMap();

        StringBuilder result = new StringBuilder();
        result.append(name).append('&');

        String paramsToCheckStr = objectFields
                .entrySet().stream()
                .collect(Collectors.toMap(
                        (e) -> encodeValue(e.getKey()),
                        (e) -> Arrays.stream(e.getValue())
                                .sorted()
                                .map(this::encodeValue).collect(Collectors.
                                        joining(","))))
                .entrySet().stream()
                .sorted(Comparator.comparing((Map.Entry<String, String> e) -> e.getKey())
                        .thenComparing(Map.Entry::getValue)).map((entry -> entry.getKey() + '=' + entry.getValue()))
                .collect(Collectors.joining("&"));
        result.append(paramsToCheckStr);

        return result.toString();
    }

    /**
     * Turns URLEncoder's form encoding into strict percent encoding: spaces become %20 instead of
     * "+", "*" becomes %2A and "~" stays literal. A real "+" is already %2B, so the first replace
     * affects only spaces. Example: "a b*~" becomes "a%20b%2A~". Every JVM supports UTF-8, so the
     * fallback to the raw value does not run for this charset.
     */
    public final String encodeValue(final String value) {
        try {
            return URLEncoder.encode(value, Charset.forName("UTF-8").toString())
                    .replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Formats each byte as two lowercase hex digits; %x prints a negative Byte as its unsigned
     * value, so (byte) -1 becomes "ff" and a 32-byte digest becomes 64 characters.
     */
    private String bytesToHex(byte[] hashInBytes) {

        StringBuilder sb = new StringBuilder();
        for (byte b : hashInBytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Name of the query parameter carrying a request token. getJwtToken falls back to it, and
     * verifyAtlassianJwtToken leaves it out of the qsh hash.
     */
    protected abstract String getJwtQueryName();
}
