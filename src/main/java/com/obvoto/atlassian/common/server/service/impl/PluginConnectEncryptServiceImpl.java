/*
 * Implements the connect encryption contract without any cipher: decrypting takes the shared
 * secret's UTF-8 bytes, and encrypting returns the text unchanged.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.obvoto.microapp.platform.common.model.Connect;
import com.obvoto.microapp.platform.common.model.DecryptedConnect;
import com.obvoto.microapp.platform.common.service.ConnectEncryptService;

import java.nio.charset.StandardCharsets;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class PluginConnectEncryptServiceImpl implements ConnectEncryptService {

    @Override
    public <T extends Connect> DecryptedConnect<T> decrypt(final T connect) {
        // A null shared secret makes getBytes throw NullPointerException here, whereas
        // decryptSharedSecret returns null for it.
        return new DecryptedConnect<>(connect, connect.getSharedSecret().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public byte[] decryptSharedSecret(final Connect connect) {
        return connect.getSharedSecret() == null ? null : connect.getSharedSecret().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String encryptSharedSecret(final String sharedSecret) {
        return sharedSecret;
    }
}
