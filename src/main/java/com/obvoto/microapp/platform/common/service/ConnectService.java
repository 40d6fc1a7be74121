package com.obvoto.microapp.platform.common.service;

import com.obvoto.microapp.platform.common.model.Connect;

import java.util.function.Predicate;

import javax.servlet.http.HttpServletRequest;

public interface ConnectService<T extends Connect> {

  T getByClientKey(String key, String clientKey);

  /**
   * Unlike the plug-in-keyed lookup above, this overload takes a flag that skips the cache read and
   * a predicate over T that decides whether the cache is written.
   */
  T getByClientKey(String clientKey, boolean disableCacheRead, Predicate<T> disableCacheWritePredicate);

  boolean requiresAtlassianJwtTokenVerification(HttpServletRequest request);

  boolean isMigrating(T con);

}
