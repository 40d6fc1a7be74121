/*
 * Registers a singleton JsmPortalService whose two lookups throw NotImplementedException with a
 * null message on every call. Callers get the exception at call time rather than a failed future.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.obvoto.atlassian.confluence.common.service.JsmPortalService;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.NotImplementedException;

@Named
@Singleton
public class JsmPortalServiceImpl implements JsmPortalService {

    @Override
    public CompletableFuture<List<Long>> getServiceDesksProjectIds(String userId) {
        throw new NotImplementedException((String) null);
    }

    @Override
    public CompletableFuture<List<String>> getOrganizationIds(String userId) {
        throw new NotImplementedException((String) null);
    }
}
