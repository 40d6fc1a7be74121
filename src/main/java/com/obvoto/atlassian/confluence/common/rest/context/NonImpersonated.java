/*
 * Impersonation for requests with no impersonated user. Both forms complete at once with null,
 * which getParams and getJql treat as having no user.
 */
package com.obvoto.atlassian.confluence.common.rest.context;

import java.util.concurrent.CompletableFuture;

public class NonImpersonated implements Impersonation {
    @Override
    public CompletableFuture<UIMPDetails> getUIMPDetails() {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture<UIMPDetails> getUIMPDetails(Object body) {
        return CompletableFuture.completedFuture(null);
    }
}
