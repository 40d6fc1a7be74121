package com.obvoto.atlassian.confluence.common.service;

/**
 * The same page id and macro id are passed to creation, verification and extraction, so both sides
 * must agree on them.
 */
public interface MacroParamsChecksumService {
    /**
     * Calculate the checksum of the specified parameters string.
     *
     * @see #extractParametersChecksum
     */
    String calculateChecksum(String config);

    /**
     * Creates a JWT checksum incorporating the parameters checksum.
     */
    String createJwtChecksum(String secret, long pageId, String macroId, String parametersChecksum);

    /**
     * Verify that the specified checksum matches the parameter string.
     */
    boolean verify(String secret, long pageId, String macroId, String jwtChecksum);

    /**
     * Extracts the parameter string checksum from the JWT checksum, verifying the JWT.
     *
     * @see #calculateChecksum
     */
    String extractParametersChecksum(String secret, long pageId, String macroId, String jwtChecksum);
}
