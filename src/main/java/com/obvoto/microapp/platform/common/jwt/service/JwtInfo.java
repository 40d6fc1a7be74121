/*
 * Getter-only view of a decoded token's claims and raw value, with parameters in the String array
 * map shape the parameter service reads.
 */
package com.obvoto.microapp.platform.common.jwt.service;

import java.util.Map;

public interface JwtInfo {

	long getIssuedAt();

	long getExpiresAt();

    String getJwtToken();

	String getUserKey();
	
	String getIssuer();

	String getAudience();

	Map<String, String[]> getParameters();

	boolean isEditor();

    boolean isPublicSharedDashboard();

	/**
	 * @return the refresh token id
	 */
	String getRefreshTokenId();
	
}
