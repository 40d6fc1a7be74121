package com.obvoto.microapp.platform.common.service;

import com.obvoto.microapp.platform.common.model.Connect;

import java.util.function.Predicate;

import javax.servlet.http.HttpServletRequest;

public interface ConnectService<T extends Connect> {

  T getByClientKey(String clientKey, String product);

  /**
   * Unlike the product-keyed lookup above, this overload takes a decrypt flag and a predicate over
   * T.
   */
  T getByClientKey(String clientKey, boolean decrypt, Predicate<T> filter);

  boolean requiresAtlassianJwtTokenVerification(HttpServletRequest request);

  boolean isMigrating(T con);

}
