package com.obvoto.atlassian.confluence.common.service;

/**
 * The same exp value is passed to creation, verification and extraction, so both sides must agree
 * on it.
 */
public interface MacroParamsChecksumService {
    /**
     * Calculate the checksum of the specified parameters string.
     *
     * @see #extractParametersChecksum
     */
    String calculateChecksum(String parameters);

    /**
     * Creates a JWT checksum incorporating the parameters checksum.
     */
    String createJwtChecksum(String checksum, long exp, String algorithm, String secret);

    /**
     * Verify that the specified checksum matches the parameter string.
     */
    boolean verify(String checksum, long exp, String parameters, String sharedSecret);

    /**
     * Extracts the parameter string checksum from the JWT checksum, verifying the JWT.
     *
     * @see #calculateChecksum
     */
    String extractParametersChecksum(String checksum, long exp, String parameters, String sharedSecret);
}
