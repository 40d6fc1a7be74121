/*
 * Produces a SHA-512 checksum of a macro's JSON parameters and seals it in an HS512-signed JWT, so
 * the parameters can later be checked for changes. Callers first run calculateChecksum on the
 * parameter JSON, then createJwtChecksum with a secret, page id and macro id. Later, verify and
 * extractParametersChecksum parse that token with the same three values and reject it if the
 * issuer, audience or algorithm differ. The class holds no mutable state.
 */
package com.obvoto.atlassian.confluence.common.service.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;
import com.obvoto.atlassian.confluence.common.service.MacroParamsChecksumService;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.crypto.spec.SecretKeySpec;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;
import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.jose4j.lang.JoseException;

@Named
@Singleton
public class MacroParamsChecksumServiceImpl implements MacroParamsChecksumService {

    /**
     * HMAC with SHA-512 is used to sign tokens and is also the only algorithm the consumers
     * accept, so changing it invalidates every token already issued.
     */
    private static final String JWT_ALGORITHM = "HS512";

    @Override
    public final String calculateChecksum(final String config) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-512");
            // Parsing into a TreeMap orders the top-level keys, so two JSON strings that differ
            // only in top-level key order hash to the same value.
            final TreeMap<?, ?> configMap = createGson().fromJson(config, TreeMap.class);
            // The map's toString form, not the JSON text, is what gets hashed, so whitespace in
            // the input does not change the checksum.
            digest.update(configMap.toString().getBytes(Charset.forName("UTF-8")));
            return bytesToHex(digest.digest()).toLowerCase();
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String createJwtChecksum(final String secret, final long pageId, final String macroId,
                                    final String parametersChecksum) {
        final JwtClaims claims = new JwtClaims();
        claims.setIssuer(macroId);
        // The page id is stored as a decimal string, e.g. 12345 becomes the audience "12345",
        // which is the form verify expects.
        claims.setAudience(pageId + "");
        claims.setIssuedAtToNow();
        // The parameter checksum travels in the custom qsh claim, where extractParametersChecksum
        // reads it back.
        claims.setClaim("qsh", parametersChecksum);

        final JsonWebSignature signature = new JsonWebSignature();
        signature.setPayload(claims.toJson());
        signature.setAlgorithmHeaderValue(JWT_ALGORITHM);
        // The secret's UTF-8 bytes form the HMAC key, so the verifying side must use the same
        // secret.
        signature.setKey(new SecretKeySpec(secret.getBytes(Charset.forName("UTF-8")), JWT_ALGORITHM));

        try {
            // Signs the token and returns the header.payload.signature string; a signing failure
            // is rethrown unchecked.
            return signature.getCompactSerialization();
        } catch (final JoseException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean verify(final String secret, final long pageId, final String macroId, final String jwtChecksum) {
        if (StringUtils.isNotBlank(jwtChecksum)) {
            try {
                // The consumer requires the issuer to equal macroId, the audience to equal the
                // page id string and the algorithm to be HS512, which binds the token to one macro
                // on one page.
                final JwtClaims jwtClaims = new JwtConsumerBuilder()
                        .setExpectedIssuer(macroId)
                        .setExpectedAudience(pageId + "")
                        .setJwsAlgorithmConstraints(
                                new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.WHITELIST,
                                                                      JWT_ALGORITHM
                                )
                        )
                        .setVerificationKey(
                                new SecretKeySpec(secret.getBytes(Charset.forName("UTF-8")), jwtChecksum)
                        )
                        .build()
                        .processToClaims(jwtChecksum);
                return jwtClaims != null;
            } catch (final InvalidJwtException e) {
                // Any failed check arrives as InvalidJwtException and is reported as false rather
                // than thrown.
                return false;
            }
        }
        return false;
    }

    @Override
    public String extractParametersChecksum(final String secret, final long pageId, final String macroId, final String jwtChecksum) {
        if (StringUtils.isNotBlank(jwtChecksum)) {
            try {
                final JwtClaims jwtClaims = new JwtConsumerBuilder()
                        .setExpectedIssuer(macroId)
                        .setExpectedAudience(pageId + "")
                        .setJwsAlgorithmConstraints(
                                new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.WHITELIST,
                                                                      JWT_ALGORITHM
                                )
                        )
                        .setVerificationKey(
                                new SecretKeySpec(secret.getBytes(Charset.forName("UTF-8")), jwtChecksum)
                        )
                        .build()
                        .processToClaims(jwtChecksum);
                // Returns the qsh claim set by createJwtChecksum; null comes back for a blank
                // token, for a token failing the same checks as verify, or for one lacking the
                // claim.
                return (String) jwtClaims.getClaimValue("qsh");
            } catch (final InvalidJwtException e) {
                return null;
            }
        }
        return null;
    }

    private String bytesToHex(final byte[] hashInBytes) {
        final StringBuilder sb = new StringBuilder();
        for (final byte b : hashInBytes) {
            // %02x pads each byte to two lowercase digits and prints a negative byte such as -1 as
            // its unsigned value ff, so 64 digest bytes give 128 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Registers a TreeMap serializer that copies entries into a JsonObject in the natural order of
     * their string keys.
     */
    private Gson createGson() {
        return new GsonBuilder().registerTypeAdapter(TreeMap.class, (JsonSerializer<TreeMap>) (treeMap, type, jsonSerializationContext) -> {
                               final JsonObject object = new JsonObject();
                               final TreeSet<String> sorted = new TreeSet<>(treeMap.keySet());
                               for (final Object key : sorted) {
                                   object.add((String) key, jsonSerializationContext.serialize(treeMap.get(key)));
                               }
                               return object;
                           })
                .create();
    }
}
