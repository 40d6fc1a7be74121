/*
 * Answers isAuthenticated solely from the state held by the injected ContextHolder.
 */
package com.obvoto.microapp.platform.common.security.service.impl;

import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.security.service.AuthenticationService;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Treats the request as authenticated when the current context holds a decrypted Connect
 */
@Named("ossAuthenticationService")
@Singleton
public class OssAuthenticationService implements AuthenticationService
{
    private final ContextHolder contextHolder;

    @Inject
    public OssAuthenticationService(final ContextHolder contextHolder)
    {
        this.contextHolder = contextHolder;
    }

    @Override
    public boolean isAuthenticated()
    {
        // Checks the context for null first, so a missing context gives false instead of throwing.
        return contextHolder.getContext() != null && contextHolder.getContext().getDecryptedConnect() != null;
    }
}
