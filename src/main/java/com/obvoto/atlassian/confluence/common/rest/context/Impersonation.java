/*
 * Supplies impersonation details asynchronously, optionally from a request body; the no-argument
 * form passes null.
 */
package com.obvoto.atlassian.confluence.common.rest.context;

import java.util.concurrent.CompletableFuture;

public interface Impersonation {

    default CompletableFuture<UIMPDetails> getUIMPDetails() {
        return getUIMPDetails(null);
    }

    CompletableFuture<UIMPDetails> getUIMPDetails(Object body);
}
