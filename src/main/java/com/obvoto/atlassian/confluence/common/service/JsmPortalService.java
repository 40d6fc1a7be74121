package com.obvoto.atlassian.confluence.common.service;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface JsmPortalService {
    /**
     * Project ids are Long and organization ids String; both calls take a user id.
     */
    CompletableFuture<List<Long>> getServiceDesksProjectIds(String userId);

    CompletableFuture<List<String>> getOrganizationIds(String userId);
}
