/*
 * The ten possible outcomes a JwtVerification reports through getResult.
 */
package com.obvoto.microapp.platform.common.jwt;

public enum JwtVerificationResult {

	VALID, 
	
	NO_TOKEN, 
	
	EXPIRED, 
	
	INVALID, 
	
	CLAIM_FAILED, 
	
	REVOKED, 
	
	INVALID_QSH,
	
	NO_QSH,
	
	NO_SIGNATURE,
	
	NO_SHARED_SECRET
}
