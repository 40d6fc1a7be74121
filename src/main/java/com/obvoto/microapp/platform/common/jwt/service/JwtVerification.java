/*
 * Decoded token data paired with the outcome of the check.
 */
package com.obvoto.microapp.platform.common.jwt.service;

import com.obvoto.microapp.platform.common.jwt.JwtVerificationResult;

public interface JwtVerification extends JwtInfo {

	JwtVerificationResult getResult();

}
