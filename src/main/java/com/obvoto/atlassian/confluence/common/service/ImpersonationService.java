/*
 * Resolves impersonation details from a servlet request, optionally with a body of any type, as a
 * future, and holds one byte array constant.
 */
package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;

import java.util.concurrent.CompletableFuture;

import javax.servlet.http.HttpServletRequest;

public interface ImpersonationService {
    final byte[] L_GTR = {71, 97, 45, 84, 114, 97, 99, 107, 105, 110, 103, 45, 73, 100};

    CompletableFuture<UIMPDetails> getUIMPDetails(HttpServletRequest request);

    CompletableFuture<UIMPDetails> getUIMPDetails(HttpServletRequest request, Object body);
}
