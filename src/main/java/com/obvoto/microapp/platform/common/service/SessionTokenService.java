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
  /**
   * All token verification and generation here is asynchronous; callers must join or compose the
   * returned futures.
   */
  CompletableFuture<AuthTokens> verifyAndGenerateRefreshToken(DecryptedConnect<T> cContext, String authToken, String productType, String clientType, String requestToken, String productRegion, boolean includeSessionToken);

  /**
   * The shared secret is raw bytes, the same type ConnectEncryptService.decryptSharedSecret
   * returns.
   */
  CompletableFuture<AuthTokens> generateSessionAndRefreshTokens(Context<T> cContext, byte[] sharedSecret, String gadgetId, List<String> cloudApiScopes, boolean createNew, boolean readOnly);

  CompletableFuture<JwtVerification> verifySessionToken(HttpServletRequest request, String clientType, String productType, DecryptedConnect<T> con);

  /**
   * Same as the overload above, plus an explicit verify flag.
   */
  CompletableFuture<JwtVerification> verifySessionToken(HttpServletRequest request, String clientType, String productType, DecryptedConnect<T> con, boolean verify);

  CompletableFuture<JwtVerification> verifyOAuthResourceSessionToken(String clientKey, String upn, DecryptedConnect<T> con);

  String getSessionIdCookie(String productType);

  String generateSessionId(T con, String region);

  /**
   * Synchronous, unlike the verify methods, and returns an already decrypted connect.
   */
  DecryptedConnect<T> getConnect(String token, HttpServletRequest request);

  int cleanUpRefreshTokens();

  CompletableFuture<Void> deleteAll(T con);

  JwtInfo getJwtInfoFromRefreshToken(String refreshToken);

  String getGadgetId(JwtInfo jwtInfo);

}
