/*
 * Base for the impersonation services. It holds the user impersonation and shared dashboard owner
 * services for subclasses, routes a bodyless getUIMPDetails call to the two-argument form from
 * ImpersonationService, and gives subclasses an HMAC-SHA512 helper for checksums. It keeps no
 * state beyond the two injected services.
 */
package com.obvoto.atlassian.confluence.common.service.impl;

import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.ImpersonationService;
import com.obvoto.atlassian.confluence.common.service.SharedDashboardOwnerService;
import com.obvoto.atlassian.confluence.common.service.UserImpersonationService;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

/**
 * Base of the impersonation services: keeps the services that look up the impersonated user and
 * the shared dashboard owner, and computes request checksums.
 */
public abstract class AbstractImpersonationService implements ImpersonationService {

    /**
     * Used both as the Mac algorithm and as the algorithm name of the key spec.
     */
    private static final String HMAC_SHA512 = "HmacSHA512";

    protected final UserImpersonationService userImpersonationService;

    protected final SharedDashboardOwnerService sharedDashboardOwnerService;

    protected AbstractImpersonationService(final UserImpersonationService userImpersonationService,
                                           final SharedDashboardOwnerService sharedDashboardOwnerService) {
        this.userImpersonationService = userImpersonationService;
        this.sharedDashboardOwnerService = sharedDashboardOwnerService;
    }

    /**
     * A request without a body.
     */
    @Override
    public CompletableFuture<UIMPDetails> getUIMPDetails(final HttpServletRequest request) {
        // Null stands for the missing body; the two-argument overload decides what that means.
        return getUIMPDetails(request, null);
    }

    /**
     * HMAC-SHA512 of the UTF-8 data under the UTF-8 key, in standard Base64: 88 characters, the
     * last two being the "==" padding.
     */
    protected String hmacSHA512(final String data, final String key) {
        try {
            // A new Mac is created on every call because Mac instances hold state between init and
            // doFinal and are not thread-safe; sharing one would mix data from concurrent calls.
            final Mac mac = Mac.getInstance(HMAC_SHA512);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC_SHA512));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // Rethrown unchecked so callers need no throws clause. A null data or key instead
            // fails with NullPointerException at getBytes.
            throw new IllegalStateException(e);
        }
    }
}
