package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;

import java.util.concurrent.CompletableFuture;

import javax.servlet.http.HttpServletRequest;

public interface ImpersonationRequestService {
    CompletableFuture<UIMPDetails> getUIMPDetails(HttpServletRequest request);

    /**
     * The request body is typed Object, so any value compiles; implementations decide what
     * they accept.
     */
    CompletableFuture<UIMPDetails> getUIMPDetails(HttpServletRequest request, Object body);
}
