package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.model.support.SupportRequest;
import com.obvoto.atlassian.confluence.common.model.support.SupportResponse;

import java.util.concurrent.CompletableFuture;

/**
 * Support service.
 */
public interface SupportService {

    /**
     * Send support request.
     *
     * @param request support request
     * @param userId  user id
     * @return support response
     */
    CompletableFuture<SupportResponse> sendRequest(SupportRequest request, String userId);
}
