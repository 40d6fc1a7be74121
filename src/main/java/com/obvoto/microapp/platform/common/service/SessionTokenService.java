/*
 * Declares session and refresh token handling for a Connect subtype T: issuing tokens, verifying
 * them, building session ids and cookies, and cleaning up. Token issuing and verifying return
 * CompletableFutures of AuthTokens or JwtVerification, while connect lookup, session id generation
 * and refresh-token parsing are synchronous. Refresh tokens link two steps:
 * getJwtInfoFromRefreshToken yields a JwtInfo that getGadgetId then reads.
 */
package com.obvoto.microapp.platform.common.service;

import com.obvoto.microapp.platform.common.context.Context;
import com.obvoto.microapp.platform.common.jwt.service.JwtInfo;
import com.obvoto.microapp.platform.common.jwt.service.JwtVerification;
import com.obvoto.microapp.platform.common.model.AuthTokens;
import com.obvoto.microapp.platform.common.model.Connect;
import com.obvoto.microapp.platform.common.model.DecryptedConnect;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.servlet.http.HttpServletRequest;

public interface SessionTokenService<T extends Connect> {
  CompletableFuture<AuthTokens> verifyAndGenerateRefreshToken(DecryptedConnect<T> connect, String refreshToken, String atlassianJwtToken, String windowId, String sessionId, String gadgetId, boolean toggleEditor);

  /**
   * The shared secret is taken as raw bytes, the same form
   * ConnectEncryptService.decryptSharedSecret returns, rather than the String form that
   * encryptSharedSecret produces.
   */
  CompletableFuture<AuthTokens> generateSessionAndRefreshTokens(Context<T> context, byte[] sharedSecret, String gadgetId, List<String> storedRefreshTokenIds, boolean removeExistingTokens, boolean isEditor);

  CompletableFuture<JwtVerification> verifySessionToken(HttpServletRequest request, String windowId, String sessionId, DecryptedConnect<T> connect);

  /**
   * Same as the overload above, plus a flag that turns the expiry check on or off.
   */
  CompletableFuture<JwtVerification> verifySessionToken(HttpServletRequest request, String windowId, String sessionId, DecryptedConnect<T> connect, boolean verifyExpiration);

  CompletableFuture<JwtVerification> verifyOAuthResourceSessionToken(String sessionToken, String windowId, DecryptedConnect<T> connect);

  String getSessionIdCookie(String sessionId);

  String generateSessionId(T con, String userKey);

  DecryptedConnect<T> getConnect(String clientKey, HttpServletRequest request);

  int cleanUpRefreshTokens();

  CompletableFuture<Void> deleteAll(T con);

  JwtInfo getJwtInfoFromRefreshToken(String refreshToken);

  String getGadgetId(JwtInfo jwtInfo);

}
